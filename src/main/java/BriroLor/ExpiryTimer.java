package BriroLor;

class ExpiryTimer
{

  /**
   * Fixed at construction and never reset, so both checks measure from creation.
   */
  private long m_CertainTime = System.currentTimeMillis();
  private int  m_Expiry;

  public ExpiryTimer(int expirySeconds)
  {
    m_Expiry = expirySeconds;
  }

  /**
   * Has the time occured?
   * @return returns true if time elapsed
   */
  public boolean isExpired()
  {
    // Strictly greater, so exactly the expiry time still counts as not expired.
    return ((System.currentTimeMillis() - m_CertainTime) > (m_Expiry * 1000));
  }

  /**
   * Checks whether the given number of seconds has passed.
   * @param  seconds             the length of time to check
   * @return                     true if time has elapsed
   */
  public boolean isExpired(int seconds)
  {
    return ((System.currentTimeMillis() - m_CertainTime) > (seconds  * 1000));
  }

}
