package BriroLor;

/**
 * Priority queue of Huffman nodes, lightest first, kept as a binary heap.
 */
class NodeQueue {
    /**
     * The filled slots are heap[0] up to heap[size - 1].
     */
    public int size = 0;
    private HuffmanNode[] heap;

    /**
     * Holds a leaf for each symbol with a nonzero count; fewer than two such symbols is the
     * trivial heap, error 132.
     */
    public NodeQueue(short[] counts, int symbols) throws DecodeException {
        // The array never grows; at most one node per symbol fits, and adding beyond that throws.
        heap = new HuffmanNode[symbols];
        for (int i = 0; i < symbols; i++) {
            if (counts[i] != 0) {
                add(new HuffmanNode(counts[i], i));
            }
        }
        // For example, counts {0, 5, 0} give one leaf, which is too few to build a tree.
        if (size < 2) {
            throw new DecodeException(132, "Trivial heap.");
        }
    }

    public void add(HuffmanNode node) {
        int i = size++;
        // Sift up: heavier parents move down; an equal weight stops, so the earlier node stays
        // above.
        while (i > 0 && heap[(i - 1) / 2].weight > node.weight) {
            heap[i] = heap[(i - 1) / 2];
            i = (i - 1) / 2;
        }
        heap[i] = node;
    }

    public HuffmanNode poll() throws DecodeException {
        if (size == 0) {
            throw new DecodeException(132, "Trivial heap.");
        }
        HuffmanNode top = heap[0];
        // The last node is taken out and sifted down from the root into the freed place.
        HuffmanNode last = heap[--size];
        int i = 0;
        for (int child; (child = 2 * i + 1) < size; i = child) {
            // Takes the lighter child; on equal weights, the left one.
            if (child + 1 < size && heap[child + 1].weight < heap[child].weight) {
                child++;
            }
            // Stopping on equal weight keeps the moved node above children that weigh the same.
            if (heap[child].weight >= last.weight) {
                break;
            }
            heap[i] = heap[child];
        }
        heap[i] = last;
        return top;
    }
}
