package belvomex.formatters;

/// <summary>
/// <para>The FILECTIME formatter is identical to the GETFILECTIME formatter.</para>
/// </summary>
public class filectime  extends getfilectime {}
