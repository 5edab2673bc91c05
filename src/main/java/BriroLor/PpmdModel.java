/*
 * Compresses bytes with a PPM model driving a 32-bit range coder; allocate must run before encode,
 * as it builds the heap, the size-class tables and the first model. encodeSymbol codes each byte
 * in minContext, among a context's states or with binSumm in a binary one, else escapes down the
 * suffix chain, masking symbols already ruled out. After a hit, the update methods adjust
 * frequencies, and nextContext or updateModel add the symbol to higher contexts, build successor
 * contexts and pick the next context. When the heap or the text area runs out, restartModel
 * rebuilds the model while the coder's low and range carry on.
 */
package BriroLor;

import java.util.Arrays;

/**
 * PPMd variant I (revision 1) context model and range encoder, as zip's method 98 holds it; the
 * model starts again when its memory runs out. Contexts (12 bytes: symbol count - 1, flags,
 * frequency sum, states, suffix) and states (CellSlot layout) live in the CharWindow heap of a
 * FreeBlockAllocator. A context with one symbol keeps its state in place of the sum and the states
 * link. allocBase is the text pointer: the symbols seen so far, written upwards from the heap's
 * start, to which new states point until they get contexts of their own.
 */
class PpmdModel extends Workspace {
  /**
   * A frequency above this makes the update methods call rescale, which halves the counts.
   */
  private static final int MAX_FREQ = 124;
  /**
   * Binary probabilities are scaled to 2^14: range is shifted right by 14 and then multiplied by
   * one.
   */
  private static final int BIN_SCALE = 1 << 14;
  /**
   * Adaptation rate of binSumm; it is also the shift at which a See stops changing its period.
   */
  private static final int PERIOD_BITS = 7;
  /**
   * normalize emits a byte once the top 8 bits of low and low+range agree, and forces one when
   * range falls below BOTTOM.
   */
  private static final long TOP = 1 << 24;
  private static final long BOTTOM = 1 << 15;
  private static final long MASK = 0xFFFFFFFFL;
  /**
   * Eight starting estimates, one per column offset of binSumm; restartModel divides each by the
   * size-class bound plus one.
   */
  private static final int[] INITIAL_BIN_ESCAPE = {0x3CDD, 0x1F3F, 0x59BF, 0x48F3, 0x64A1, 0x5ABC, 0x6632, 0x6051};
  /**
   * Looked up with a binary probability shifted right by 10; it gives initEscape, the escape count
   * updateModel uses when a binary context gains a second symbol.
   */
  private static final int[] EXP_ESCAPE = {25, 14, 9, 7, 5, 5, 4, 4, 4, 3, 3, 3, 2, 2, 2, 2};

  /** Size class of each count of symbols; also picks the rows of binSumm and see. */
  private static final int[] countIndex = new int[260];
  /** Column group of binSumm for the symbol count of the suffix. */
  private static final int[] suffixCountIndex = new int[256];

  static {
    // Counts 0 to 4 get their own class; after that the runs grow by one each time: 5 maps to 5,
    // 6-7 to 6, 8-10 to 7, 11-14 to 8.
    for (int i = 0; i < 5; i++)
      countIndex[i] = i;
    for (int i = 5, m = 5, k = 1; i < 260; i++) {
      countIndex[i] = m;
      if (--k == 0)
        k = ++m - 4;
    }
    // Indexed by the suffix's numStats: 0 (binary) gives 0, 1 gives 2, 2 to 10 give 4, and 11 and
    // above give 6.
    suffixCountIndex[1] = 2;
    Arrays.fill(suffixCountIndex, 2, 11, 4);
    Arrays.fill(suffixCountIndex, 11, 256, 6);
  }

  /** Adaptive escape estimate of a group of contexts. */
  private static class See {
    int summ;
    int shift;
    int count;

    /**
     * Each call counts down. When count reaches 0 while shift is below 7, summ doubles within 16
     * bits and the next period is 3<<shift calls, so periods from restartModel run 24, 48, 96 and
     * then stop.
     */
    void update() {
      if (shift < PERIOD_BITS && --count == 0) {
        summ = (summ << 1) & 0xFFFF;
        count = 3 << shift++;
      }
    }
  }

  /**
   * The bytes to encode: those waiting in a stream, or none, which ends the input.
   */
  class Source {
    /**
     * When the stream is null there is no input, and read and isEnd both report the end.
     */
    private CompressorStream stream;

    Source(CompressorStream stream) {
      this.stream = stream;
    }

    Source() {
    }

    int read() {
      return stream == null ? -1 : stream.nextInput();
    }

    boolean isEnd() {
      return stream == null;
    }
  }

  private int maxOrder;
  private int memorySize;
  private FreeBlockAllocator allocator;
  private CharWindow heap;
  private BitWriter output;
  /**
   * Range coder state: 32-bit values held in longs and masked with MASK after every shift or add.
   */
  private long low;
  private long range;

  /**
   * minContext is where the next symbol is coded; maxContext is the highest-order context reached,
   * where updateModel starts adding symbols.
   */
  private int minContext;
  private int maxContext;
  private CellCursor foundState;
  /**
   * How many orders the model has fallen below its full order; at 0, nextContext can jump straight
   * to a found state's successor.
   */
  private int orderFall;
  private int initEscape;
  /**
   * 1 when the last symbol was predicted well; it shifts the binSumm column by one.
   */
  private int prevSuccess;
  /**
   * Counts successes from initRunLength, which is negative; while runLength is negative,
   * (runLength >> 26) & 0x20 moves binary coding to the upper 32 columns.
   */
  private int runLength;
  private int initRunLength;
  private int escapeFrequency;
  /**
   * Symbols already tried in higher-order contexts; during escapes their frequencies are left out
   * of the totals.
   */
  private final boolean[] masked = new boolean[256];
  /**
   * Rows are chosen by countIndex of the binary state's frequency minus one; columns by the suffix
   * class, prevSuccess, flags and the runLength sign.
   */
  private final int[][] binSumm = new int[25][64];
  private final See[][] see = new See[24][32];
  private final See dummySee = new See();
  /**
   * A stack of states that still need child contexts, filled and then unwound by createSuccessors.
   */
  private final CellCursor[] pending = new CellCursor[64];

  public PpmdModel() {
  }

  public PpmdModel(int order, int memorySize) {
    this.maxOrder = order;
    this.memorySize = memorySize;
  }

  /**
   * Takes the heap, in megabytes (0: the size given to the constructor), and starts the model and
   * the coder. False when the memory can't be had.
   */
  public boolean allocate(long megabytes) {
    allocator = new FreeBlockAllocator(this);
    try {
      // A megabytes value of 0 uses the constructor's memorySize; any other value is cast to int.
      allocator.allocate(megabytes == 0 ? memorySize : (int) megabytes);
    } catch (OutOfMemoryError e) {
      return false;
    }
    heap = allocator.buffer;
    // Size classes grow by 1 unit for classes 0-3, by 2 for 4-7, by 3 for 8-11 and by 4 after
    // that, so lengths starts 1, 2, 3, 4, 6, 8, 10, 12, 15; indexTable maps each unit count to its
    // class.
    for (int i = 0, k = 0; i < FreeBlockAllocator.symbolCount; i++) {
      for (int step = i >= 12 ? 4 : (i >> 2) + 1; step > 0; step--)
        allocator.indexTable[k++] = (short) i;
      allocator.lengths[i] = (short) k;
    }
    for (int m = 0; m < 24; m++)
      for (int k = 0; k < 32; k++)
        see[m][k] = new See();
    // A shift of 7 keeps update from ever changing this estimate; it serves contexts that hold all
    // 256 symbols.
    dummySee.shift = PERIOD_BITS;
    dummySee.count = 64;
    restartModel();
    low = 0;
    range = MASK;
    return true;
  }

  /**
   * Encodes the bytes of the source to output. A source that ends the input also gets the end
   * mark and the coder's last bytes; then 1 is returned, else 0.
   */
  public int encode(Source input, BitWriter output) {
    this.output = output;
    // Each byte is coded as it is read; a negative read ends the loop.
    for (int symbol; (symbol = input.read()) >= 0;)
      encodeSymbol(symbol);
    // Without the end of input, the model and coder state are kept so that encoding can go on with
    // the next source.
    if (!input.isEnd())
      return 0;
    // The end mark -1 matches no tag, so it escapes down to the root and stops where the suffix is
    // 0.
    encodeSymbol(-1);
    // Flushes the four bytes of low, high byte first.
    for (int i = 0; i < 4; i++, low = (low << 8) & MASK)
      output.writeBits((int) (low >>> 24), 8);
    return 1;
  }

  /**
   * Field offsets within a context: byte 0 holds the count, byte 1 the flags, bytes 2-3 the sum
   * with the low byte first, the word at 4 the states and the word at 8 the suffix.
   */
  private int numStats(int context) {
    return heap.readByte(context);
  }

  private void setNumStats(int context, int count) {
    heap.writeByte(context, count);
  }

  private int flags(int context) {
    return heap.readByte(context + 1);
  }

  private void setFlags(int context, int flags) {
    heap.writeByte(context + 1, flags);
  }

  private int summFreq(int context) {
    return heap.readByte(context + 2) | heap.readByte(context + 3) << 8;
  }

  private void setSummFreq(int context, int sum) {
    heap.writeByte(context + 2, sum);
    heap.writeByte(context + 3, sum >> 8);
  }

  private int stats(int context) {
    return (int) heap.readWord(context + 4);
  }

  private void setStats(int context, int states) {
    heap.writeWord(context + 4, states);
  }

  private int suffix(int context) {
    return (int) heap.readWord(context + 8);
  }

  private void setSuffix(int context, int suffix) {
    heap.writeWord(context + 8, suffix);
  }

  private CellCursor firstState(int context) {
    return new CellCursor(heap, stats(context));
  }

  /**
   * A binary context's only state sits at offset 2, over the sum and the states link.
   */
  private CellCursor oneState(int context) {
    return new CellCursor(heap, context + 2);
  }

  /**
   * A null link reads as 0, which the model uses to mean "no successor".
   */
  private static int successor(CellCursor state) {
    WindowPointer link = state.getLink();
    return link == null ? 0 : link.position;
  }

  private void setSuccessor(CellCursor state, int successor) {
    state.setLink(successor == 0 ? null : new WindowPointer(heap, successor));
  }

  /**
   * Exchanges whole records, so each tag keeps its frequency and its successor.
   */
  private static void swap(CellCursor a, CellCursor b) {
    CellRecord first = a.getRecord();
    a.setRecord(b.getRecord());
    b.setRecord(first);
  }

  private BlockRef block(int position) {
    return new BlockRef(heap, position);
  }

  /**
   * Successors below this position point into the text; those at or above it point to real
   * contexts.
   */
  private int unitsStart() {
    return allocator.reserve.position();
  }

  private void restartModel() {
    allocator.initialize();
    orderFall = maxOrder;
    // For example, order 6 gives -7 and order 16 gives -13.
    runLength = initRunLength = -(maxOrder < 12 ? maxOrder : 12) - 1;
    prevSuccess = 0;

    // The root holds all 256 symbols: numStats 255, and a sum of 257, one more than the counts.
    int root = allocator.takeSmallest().position();
    minContext = maxContext = root;
    setSuffix(root, 0);
    setNumStats(root, 255);
    setFlags(root, 0);
    setSummFreq(root, 256 + 1);
    // 128 units hold 256 six-byte states, so a unit is 12 bytes, the size of a context.
    int states = allocator.takeBlock(256 / 2).position();
    setStats(root, states);
    foundState = new CellCursor(heap, states);
    for (int i = 0; i < 256; i++) {
      heap.writeByte(states + 6 * i, i);
      heap.writeByte(states + 6 * i + 1, 1);
      heap.writeWord(states + 6 * i + 2, 0);
    }

    // The while loop leaves i at the first count whose class is above m, so row m gets BIN_SCALE
    // minus each estimate divided by i+1; r repeats the eight values across the 64 columns. Row 0
    // divides by 2, row 5 by 7, row 6 by 9.
    for (int i = 0, m = 0; m < 25; m++) {
      while (countIndex[i] == m)
        i++;
      for (int k = 0; k < 8; k++)
        for (int r = 0; r < 64; r += 8)
          binSumm[m][k + r] = BIN_SCALE - INITIAL_BIN_ESCAPE[k] / (i + 1);
    }
    // i is the last count whose class is m+3, giving summ (2i+5)<<3; row 0 has i=1, so summ is 56.
    for (int i = 0, m = 0; m < 24; m++) {
      while (countIndex[i + 3] == m + 3)
        i++;
      for (See estimate : see[m]) {
        estimate.shift = PERIOD_BITS - 4;
        estimate.summ = (2 * i + 5) << estimate.shift;
        estimate.count = 7;
      }
    }
  }

  /**
   * Narrows [low, low+range) to the sub-interval [start, start+size) out of total: for example
   * start 0, size 1 and total 257 keep range/257.
   */
  private void encodeRange(int start, int size, int total) {
    range /= total;
    low = (low + start * range) & MASK;
    range *= size;
    normalize();
  }

  private void normalize() {
    while (true) {
      // While low and low+range differ in their top byte and range is still at least BOTTOM, no
      // byte can be emitted yet. Below BOTTOM, range is cut to the next 2^15 boundary above low,
      // so that top byte settles.
      if ((low ^ ((low + range) & MASK)) >= TOP) {
        if (range >= BOTTOM)
          return;
        range = -low & (BOTTOM - 1);
      }
      output.writeBits((int) (low >>> 24), 8);
      range = (range << 8) & MASK;
      low = (low << 8) & MASK;
    }
  }

  private void encodeSymbol(int symbol) {
    int context = minContext;
    // A nonzero numStats means several states; 0 means a binary context.
    if (numStats(context) != 0) {
      CellCursor state = firstState(context);
      int total = summFreq(context);
      if (state.getTag() == symbol) {
        encodeRange(0, state.getValue(), total);
        foundState = state;
        updateFirst();
        return;
      }
      // The first state missed, so the success flag is cleared before the rest are searched.
      prevSuccess = 0;
      int sum = state.getValue();
      for (int i = numStats(context); i > 0; i--) {
        state.next();
        if (state.getTag() == symbol) {
          encodeRange(sum, state.getValue(), total);
          foundState = state;
          updateOther();
          return;
        }
        sum += state.getValue();
      }
      // On an escape every symbol of the context is masked; the loop visits numStats+1 states, the
      // last at stats + 6*numStats.
      Arrays.fill(masked, false);
      for (state = firstState(context); state.position <= stats(context) + 6 * numStats(context); state.next())
        masked[state.getTag()] = true;
      // The escape takes the rest of the sum after all symbol frequencies.
      encodeRange(sum, total - sum, total);
    } else {
      CellCursor state = oneState(context);
      int[] row = binSumm[countIndex[state.getValue() - 1]];
      // The flags add 0x08 and 0x10 when tags are 0x40 or above, and the runLength sign adds 0x20.
      int column = suffixCountIndex[numStats(suffix(context))] + prevSuccess + flags(context)
          + ((runLength >> 26) & 0x20);
      int probability = row[column];
      // The symbol's share is probability/2^14 of range, taken from the bottom of the interval.
      range >>>= 14;
      if (state.getTag() == symbol) {
        range *= probability;
        normalize();
        // The estimate rises by 128 minus its mean: p=8000 gives a mean of 62, so the new value is
        // 8066.
        row[column] = probability + (1 << PERIOD_BITS) - mean(probability);
        foundState = state;
        // The binary frequency grows by 1 only while it is below 196.
        state.add((short) (state.getValue() < 196 ? 1 : 0));
        prevSuccess = 1;
        runLength++;
        nextContext();
        return;
      }
      // The escape takes the upper part of the interval, starting probability*range above low.
      low = (low + probability * range) & MASK;
      range *= BIN_SCALE - probability;
      normalize();
      row[column] = probability - mean(probability);
      // The lowered estimate picks the escape count a later second symbol in this context will
      // start with.
      initEscape = EXP_ESCAPE[row[column] >> 10];
      Arrays.fill(masked, false);
      masked[state.getTag()] = true;
      prevSuccess = 0;
    }
    while (true) {
      int numMasked = numStats(minContext);
      // Each step down adds to orderFall. A suffix with the same count as the masked set has
      // nothing new and is skipped.
      do {
        orderFall++;
        // Only the root has suffix 0; an end mark or an unfound symbol stops here.
        if (suffix(minContext) == 0)
          return;
        minContext = suffix(minContext);
      } while (numStats(minContext) == numMasked);

      See estimate = makeEscapeFrequency(numMasked);
      CellCursor state = firstState(minContext);
      int sum = 0;
      // Masked states add nothing; when the symbol is found, the sum keeps running over the
      // remaining unmasked states to complete the total.
      for (int i = numStats(minContext) + 1; i > 0; i--, state.next()) {
        int current = state.getTag();
        if (current == symbol) {
          int start = sum;
          CellCursor found = state.copy();
          for (; i > 0; i--, state.next())
            sum += masked[state.getTag()] ? 0 : state.getValue();
          encodeRange(start, found.getValue(), sum + escapeFrequency);
          estimate.update();
          foundState = found;
          updateAfterEscape();
          return;
        }
        if (!masked[current]) {
          sum += state.getValue();
          masked[current] = true;
        }
      }
      // None of the unmasked symbols matched: the escape is coded and its total is added to the
      // estimate before the next suffix is tried.
      encodeRange(sum, escapeFrequency, sum + escapeFrequency);
      estimate.summ = (estimate.summ + sum + escapeFrequency) & 0xFFFF;
    }
  }

  private static int mean(int probability) {
    return (probability + (1 << (PERIOD_BITS - 2))) >> PERIOD_BITS;
  }

  /**
   * A full context (numStats 255) always gets escape 1 from dummySee. Otherwise the column adds 1
   * when the sum is above 11 per symbol, adds 2 when the suffix plus the masked count outweighs
   * twice this count, and adds the flags; summ gives up r=summ>>shift, and the escape is r, or 1
   * when r is 0.
   */
  private See makeEscapeFrequency(int numMasked) {
    int count = numStats(minContext);
    if (count == 255) {
      escapeFrequency = 1;
      return dummySee;
    }
    See estimate = see[countIndex[count + 2] - 3][(summFreq(minContext) > 11 * (count + 1) ? 1 : 0)
        + (2 * count < numStats(suffix(minContext)) + numMasked ? 2 : 0) + flags(minContext)];
    int r = estimate.summ >> estimate.shift;
    estimate.summ -= r;
    escapeFrequency = r + (r == 0 ? 1 : 0);
    return estimate;
  }

  /** The first symbol of the context was found. */
  private void updateFirst() {
    // The first symbol counts as a success when it holds at least half the sum: frequency 10 with
    // sum 18 gives 1.
    prevSuccess = 2 * foundState.getValue() >= summFreq(minContext) ? 1 : 0;
    runLength += prevSuccess;
    setSummFreq(minContext, summFreq(minContext) + 4);
    foundState.add((short) 4);
    if (foundState.getValue() > MAX_FREQ)
      rescale();
    nextContext();
  }

  /** Another symbol of the context was found: it moves ahead of a less frequent neighbour. */
  private void updateOther() {
    foundState.add((short) 4);
    setSummFreq(minContext, summFreq(minContext) + 4);
    // One swap with the preceding state keeps the frequencies roughly descending.
    CellCursor previous = foundState.offset(-1);
    if (foundState.getValue() > previous.getValue()) {
      swap(foundState, previous);
      foundState = previous;
      if (previous.getValue() > MAX_FREQ)
        rescale();
    }
    nextContext();
  }

  private void updateAfterEscape() {
    setSummFreq(minContext, summFreq(minContext) + 4);
    foundState.add((short) 4);
    if (foundState.getValue() > MAX_FREQ)
      rescale();
    // An escape breaks the run, so runLength starts again from its negative value.
    runLength = initRunLength;
    updateModel();
    minContext = maxContext;
  }

  private void nextContext() {
    int next = successor(foundState);
    // Only at full order and with a real context as successor does the model move on without
    // updating.
    if (orderFall == 0 && next >= unitsStart()) {
      minContext = maxContext = next;
    } else {
      updateModel();
      minContext = maxContext;
    }
  }

  /** Halves the frequencies of minContext, keeps them sorted and drops the symbols that reach 0. */
  private void rescale() {
    int context = minContext;
    int states = stats(context);
    CellCursor state = foundState.copy();
    CellRecord moved = state.getRecord();
    // Moves the found state to the front, shifting the states before it down by one.
    for (; state.position != states; state.previous())
      state.setRecord(state.offset(-1).getRecord());
    state.setRecord(moved);

    int escape = summFreq(context) - state.getValue();
    // With adder 1, (v+1)>>1 never reaches 0, so symbols are dropped only when orderFall is 0; the
    // first state gets 4 extra before halving, so 125 becomes 64 or 65.
    int adder = orderFall != 0 ? 1 : 0;
    state.setValue((short) ((state.getValue() + 4 + adder) >> 1));
    int sum = state.getValue();
    int i = numStats(context);
    do {
      state.next();
      escape -= state.getValue();
      state.setValue((short) ((state.getValue() + adder) >> 1));
      sum += state.getValue();
      // Insertion step: the halved state moves up past any smaller neighbours.
      if (state.getValue() > state.offset(-1).getValue()) {
        CellCursor target = state.copy();
        moved = target.getRecord();
        do {
          target.setRecord(target.offset(-1).getRecord());
          target.previous();
        } while (target.position != states && moved.value > target.offset(-1).getValue());
        target.setRecord(moved);
      }
    } while (--i != 0);

    // The zero-frequency states sort to the end; i counts them, and each adds 1 to the escape.
    if (state.getValue() == 0) {
      int oldCount = numStats(context);
      do {
        i++;
        state.previous();
      } while (state.getValue() == 0);
      escape += i;
      setNumStats(context, oldCount - i);
      // With one symbol left the context turns binary: the frequency becomes (2v+escape-1)/escape,
      // capped at 41, and the states block is freed.
      if (numStats(context) == 0) {
        CellRecord only = new CellCursor(heap, states).getRecord();
        only.value = (short) Math.min((2 * only.value + escape - 1) / escape, MAX_FREQ / 3);
        allocator.releaseBlock(block(states), (oldCount + 2) >> 1);
        setFlags(context, (flags(context) & 0x10) + (only.tag >= 0x40 ? 0x08 : 0));
        foundState = oneState(context);
        foundState.setRecord(only);
        return;
      }
      // numStats+1 states take (numStats+2)>>1 units, two states per unit; the block shrinks when
      // that count drops.
      int oldUnits = (oldCount + 2) >> 1;
      int newUnits = (numStats(context) + 2) >> 1;
      if (oldUnits != newUnits)
        setStats(context, allocator.mergeBlocks(block(states), oldUnits, newUnits).position());
      int flags = flags(context) & ~0x08;
      state = firstState(context);
      for (int k = numStats(context); k >= 0; k--, state.next())
        flags |= state.getTag() >= 0x40 ? 0x08 : 0;
      setFlags(context, flags);
    }
    // Half of the escape is kept: a sum of 60 with an escape of 10 becomes 65.
    setSummFreq(context, sum + escape - (escape >> 1));
    setFlags(context, flags(context) | 0x04);
    foundState = firstState(context);
  }

  /**
   * Gives the found symbol contexts of its own in the suffixes of context, down to the one whose
   * state already leads elsewhere than the text. 0 when memory runs out.
   */
  private int createSuccessors(boolean skip, CellCursor first, int context) {
    // upBranch is the text position the found state points to; the loop climbs the suffixes for as
    // long as their state for the symbol points there too.
    int upBranch = successor(foundState);
    int symbol = foundState.getTag();
    int count = 0;
    // With skip set, the caller has already handled the found state itself, so it gets no child
    // here.
    if (!skip)
      pending[count++] = foundState;
    while (suffix(context) != 0) {
      context = suffix(context);
      CellCursor state;
      if (first != null) {
        state = first;
        first = null;
      } else if (numStats(context) != 0) {
        state = firstState(context);
        while (state.getTag() != symbol)
          state.next();
        if (state.getValue() < MAX_FREQ - 9) {
          state.add((short) 1);
          setSummFreq(context, summFreq(context) + 1);
        }
      } else {
        state = oneState(context);
        state.add((short) (numStats(suffix(context)) == 0 && state.getValue() < 24 ? 1 : 0));
      }
      // The first state that leads elsewhere gives the existing context that the new chain hangs
      // from.
      if (successor(state) != upBranch) {
        context = successor(state);
        break;
      }
      pending[count++] = state;
    }
    if (count == 0)
      return context;

    // The byte stored at the text position is the symbol that followed, which each new binary
    // context predicts.
    int upSymbol = heap.readByte(upBranch);
    int flags = (symbol >= 0x40 ? 0x10 : 0) + (upSymbol >= 0x40 ? 0x08 : 0);
    int upFreq;
    if (numStats(context) == 0) {
      upFreq = oneState(context).getValue();
    } else {
      CellCursor state = firstState(context);
      while (state.getTag() != upSymbol)
        state.next();
      int cf = state.getValue() - 1;
      int othersFreq = summFreq(context) - numStats(context) - cf;
      // upFreq comes from the symbol's share in the parent context: cf=3 with others 10 gives 2;
      // cf=10 with others 4 gives 1+(10+8-3)/4 = 4.
      upFreq = 1 + (2 * cf <= othersFreq ? (5 * cf > othersFreq ? 1 : 0) : (cf + 2 * othersFreq - 3) / othersFreq);
    }
    // Builds contexts from the lowest order up, popping pending: each new context's suffix is the
    // one built before it, and its state points one text byte further on.
    do {
      BlockRef child = allocator.takeSmallest();
      // Out of memory: 0 makes the caller restart the model.
      if (child == null)
        return 0;
      int created = child.position();
      setNumStats(created, 0);
      setFlags(created, flags);
      CellCursor one = oneState(created);
      one.setTag((short) upSymbol);
      one.setValue((short) upFreq);
      setSuccessor(one, upBranch + 1);
      setSuffix(created, context);
      setSuccessor(pending[--count], created);
      context = created;
    } while (count != 0);
    return context;
  }

  /**
   * The found symbol had no successor: its state and those of the suffixes that lack one point to
   * the text; returns the context the model goes on with, 0 when memory runs out.
   */
  private int reduceOrder(CellCursor first, int context) {
    int start = context;
    // The found state and every suffix state without a successor get pointed at the current text
    // position.
    int upBranch = allocBase.position();
    int symbol = foundState.getTag();
    setSuccessor(foundState, upBranch);
    orderFall++;
    CellCursor state;
    while (true) {
      if (first != null) {
        context = suffix(context);
        state = first;
        first = null;
      } else {
        if (suffix(context) == 0)
          return context;
        context = suffix(context);
        if (numStats(context) != 0) {
          state = firstState(context);
          while (state.getTag() != symbol)
            state.next();
          if (state.getValue() < MAX_FREQ - 9) {
            state.add((short) 2);
            setSummFreq(context, summFreq(context) + 2);
          }
        } else {
          state = oneState(context);
          state.add((short) (state.getValue() < 32 ? 1 : 0));
        }
      }
      if (successor(state) != 0)
        break;
      setSuccessor(state, upBranch);
      orderFall++;
    }
    // A successor at or below the text position is still text, so createSuccessors builds real
    // contexts for it; foundState is swapped in for the call, because createSuccessors reads it.
    if (successor(state) <= upBranch) {
      CellCursor found = foundState;
      foundState = state;
      setSuccessor(state, createSuccessors(false, null, context));
      foundState = found;
    }
    // When only one order fell from maxContext, the found state shares that successor and the text
    // pointer steps back over the byte just written.
    if (orderFall == 1 && start == maxContext) {
      setSuccessor(foundState, successor(state));
      allocBase.advance(-1);
    }
    return successor(state);
  }

  /**
   * Adds the found symbol to the contexts from maxContext down to minContext and moves on to the
   * found state's successor, making it first where it is still text.
   */
  private void updateModel() {
    int symbol = foundState.getTag();
    int frequency = foundState.getValue();
    int foundSuccessor = successor(foundState);
    CellCursor state = null;
    // A rare found symbol is also strengthened in the suffix: +1 below 32 in a binary context,
    // otherwise a swap ahead of a neighbour it equals or passes, and +2.
    if (frequency < MAX_FREQ / 4 && suffix(minContext) != 0) {
      int context = suffix(minContext);
      if (numStats(context) == 0) {
        state = oneState(context);
        if (state.getValue() < 32)
          state.add((short) 1);
      } else {
        state = firstState(context);
        if (state.getTag() != symbol) {
          do
            state.next();
          while (state.getTag() != symbol);
          CellCursor previous = state.offset(-1);
          if (state.getValue() >= previous.getValue()) {
            swap(state, previous);
            state = previous;
          }
        }
        if (state.getValue() < MAX_FREQ - 9) {
          state.add((short) 2);
          setSummFreq(context, summFreq(context) + 2);
        }
      }
    }

    // At full order with an existing successor no states are added; only child contexts are built.
    if (orderFall == 0 && foundSuccessor != 0) {
      int created = createSuccessors(true, state, minContext);
      setSuccessor(foundState, created);
      if (created == 0)
        restartModel();
      else
        maxContext = created;
      return;
    }

    // Appends the symbol to the text; once the text reaches the units area the model restarts.
    heap.writeByte(allocBase.position(), symbol);
    allocBase.advance(1);
    int successor = allocBase.position();
    if (successor >= unitsStart()) {
      restartModel();
      return;
    }
    // With no successor, reduceOrder points the states at the text; a successor still in the text
    // gets real contexts built.
    if (foundSuccessor == 0)
      foundSuccessor = reduceOrder(state, minContext);
    else if (foundSuccessor < unitsStart())
      foundSuccessor = createSuccessors(false, state, minContext);
    if (foundSuccessor == 0) {
      restartModel();
      return;
    }

    // When the model returns to full order, new states point to the real successor, and the text
    // pointer steps back if contexts above minContext will take the symbol.
    if (--orderFall == 0) {
      successor = foundSuccessor;
      if (maxContext != minContext)
        allocBase.advance(-1);
    }

    int count = numStats(minContext);
    int othersFreq = summFreq(minContext) - count - frequency;
    int symbolFlag = symbol >= 0x40 ? 0x08 : 0;
    for (int context = maxContext; context != minContext; context = suffix(context)) {
      int count1 = numStats(context);
      if (count1 != 0) {
        // An odd numStats fills the block, since n+1 states take (n+2)>>1 units: numStats 1 means
        // two states in one unit, so it must grow.
        if ((count1 & 1) != 0) {
          BlockRef grown = allocator.extendBlock(block(stats(context)), (count1 + 1) >> 1);
          if (grown == null) {
            restartModel();
            return;
          }
          setStats(context, grown.position());
        }
        // The sum gains 1 when this context has far fewer symbols than minContext (3*count1+1 <
        // count).
        setSummFreq(context, summFreq(context) + (3 * count1 + 1 < count ? 1 : 0));
      } else {
        // A binary context gets a one-unit states block; its frequency doubles below 30, else
        // becomes 120, and the sum takes initEscape plus 1 when count exceeds 2.
        BlockRef states = allocator.takeBlock(1);
        if (states == null) {
          restartModel();
          return;
        }
        CellCursor moved = new CellCursor(heap, states.position());
        moved.setRecord(oneState(context).getRecord());
        setStats(context, states.position());
        moved.setValue((short) (moved.getValue() < MAX_FREQ / 4 - 1 ? 2 * moved.getValue() : MAX_FREQ - 4));
        setSummFreq(context, moved.getValue() + initEscape + (count > 2 ? 1 : 0));
      }
      // The new symbol's frequency compares the found frequency with the sums: frequency 4, sum 20
      // and others 30 give 208 against 50, so cf=3 and the sum gains 4; with others 10, 208 is not
      // below 180, so cf=4.
      int cf = 2 * frequency * (summFreq(context) + 6);
      int sf = othersFreq + summFreq(context);
      if (cf < 6 * sf) {
        cf = 1 + (cf > sf ? 1 : 0) + (cf >= 4 * sf ? 1 : 0);
        setSummFreq(context, summFreq(context) + 4);
      } else {
        cf = 4 + (cf > 9 * sf ? 1 : 0) + (cf > 12 * sf ? 1 : 0) + (cf > 15 * sf ? 1 : 0);
        setSummFreq(context, summFreq(context) + cf);
      }
      // The new state goes right after the count1+1 existing ones.
      CellCursor added = new CellCursor(heap, stats(context) + 6 * (count1 + 1));
      setSuccessor(added, successor);
      added.setTag((short) symbol);
      added.setValue((short) cf);
      setFlags(context, flags(context) | symbolFlag);
      setNumStats(context, count1 + 1);
    }
    maxContext = minContext = foundSuccessor;
  }
}
