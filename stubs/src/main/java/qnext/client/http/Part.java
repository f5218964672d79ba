package qnext.client.http;

/**
 * Stand-in for the host client: one uploaded file of a multipart request; its bytes stand in the
 * request body from getStart for getLength bytes.
 */
public class Part
{
  private final String name;
  private final String filename;
  private final String contentType;
  private final byte[] body;
  private final int start;
  private final int length;

  public Part(String name, String filename, String contentType, byte[] body, int start, int length)
  {
    this.name = name;
    this.filename = filename;
    this.contentType = contentType;
    this.body = body;
    this.start = start;
    this.length = length;
  }

  public String getName() { return name; }

  public String getFilename() { return filename; }

  public String getContentType() { return contentType; }

  public int getStart() { return start; }

  public int getLength() { return length; }

  public byte[] getData() { return body; }
}
