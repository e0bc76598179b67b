/*
 * Sends local files to two server endpoints as hand-built multipart/form-data POST bodies over
 * HttpURLConnection. uploadFiles and sendFax follow the same path: open a chunked POST, write the
 * session form fields with writeFormField, stream each file part with writeFileField, write the
 * closing boundary and then read the reply. Both helpers write through one autoflush PrintWriter
 * and also write raw bytes to the stream beneath it, so the text parts are flushed before any file
 * bytes are written. Each public method makes at most two attempts, and it retries only after a
 * general IOException.
 */
package com.belrorix.voxox.utils.http;

import android.content.Context;
import android.util.Log;

import com.belrorix.voxox.internal.SessionManager;
import com.belrorix.voxox.utils.DeviceInfo;
import com.belrorix.voxox.utils.MediaStorageUtils;
import com.belrorix.voxox.utils.PhoneNumbers;
import com.belrorix.voxox.utils.query.ServerConfig;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

public final class RestfulHttpMultipartSyncRequest
{
    /********************************** Constant fields **********************************/

    private final String fileUploadUrl = ServerConfig.getFileUploadUrl();
    private final String faxUploadUrl = ServerConfig.getFaxSendUrl();

    /**
     * Multipart framing needs CRLF line ends, both after each header line and around each part
     * body.
     */
    private final String lineBreak = "\r\n";
    /**
     * Fixed once per instance from the current time in hex, so every part and every request made
     * by this object shares the same boundary string.
     */
    private final String boundary = Long.toHexString(System.currentTimeMillis());
    private final String charsetName = "UTF-8";

    /********************************** Instance fields **********************************/

    private final Context context;

    /********************************** Constructors **********************************/

    public RestfulHttpMultipartSyncRequest(Context context)
    {
        // Used only to read the session values that go into the form fields.
        this.context = context;
    }

    /********************************** Public methods **********************************/

    public List<String> uploadFiles(List<File> files, List<String> fileUrls)
    {
        // Posts files[0] as "file" and, when the list holds exactly two files, files[1] as
        // "thumbnail". The same fileUrls list comes back on every path, and only a successful JSON
        // reply adds entries to it.
        HttpURLConnection conn = null;
        PrintWriter writer = null;
        // The loop runs once; it runs a second time only if a catch leaves retry true, since the
        // condition stops it once count reaches 2.
        boolean retry = true;
        int count = 0;
        BufferedReader reader = null;

        do
        {
            count++;

            try
            {
                URL url = new URL(fileUploadUrl);

                conn = (HttpURLConnection)url.openConnection();
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
                // Streams the body in chunks, so the files need not be buffered to learn a
                // Content-Length first.
                conn.setChunkedStreamingMode(0); // Default chunk length.

                /* Turn off keep-alive where the device needs it. */

                if(DeviceInfo.needsConnectionClose())
                {
                    conn.setRequestProperty("Connection", "close");
                }

                OutputStream out = conn.getOutputStream();
                // Wraps the same stream that writeFileField writes raw file bytes to, so text and
                // binary parts interleave in order.
                writer = new PrintWriter(new OutputStreamWriter(out, charsetName), true);

                writeFormField(writer, "key", ServerConfig.getApiKey());
                writeFormField(writer, "companyUserId", SessionManager.INSTANCE.getSipServer(context));
                writeFormField(writer, "userKey", SessionManager.INSTANCE.getStatusMessage(context));

                // The list must hold at least one file; an empty list throws
                // IndexOutOfBoundsException, which none of the catch clauses below handle.
                writeFileField(writer, out, "file", files.get(0));

                /* Upload thumbnail. */

                if(files.size() == 2)
                {
                    // A third file or any later one is never sent.
                    writeFileField(writer, out, "thumbnail", files.get(1));
                }

                /* Write final boundary. */

                writer.append("--" + boundary + "--").append(lineBreak);
                writer.flush();
                // Closing the writer also closes the output stream, which ends the chunked body
                // before the status is requested.
                writer.close();

                int resp_code = conn.getResponseCode();

                if(resp_code >= 400)
                {
                    InputStream err = conn.getErrorStream();
                    // With no error stream, an empty stream is read instead, so the read below
                    // sees end of input at once.
                    reader = new BufferedReader(new InputStreamReader(
                            err != null ? err : new ByteArrayInputStream(new byte[0])));
                }
                else
                {
                    reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                }

                String line = reader.readLine();
                StringBuffer sb = new StringBuffer();
                // On an empty body readLine returns null, and StringBuffer.append(null) stores the
                // text "null". Lines are joined with no separator.
                sb.append(line);

                while((line = reader.readLine()) != null)
                {
                    sb.append(line);
                }

                reader.close();
                reader = null;

                if(resp_code < 400)
                {
                    // A body that is not a JSON object, or that lacks a key, throws JSONException,
                    // and no retry follows. If "file" is present but "thumbnail" is missing, the
                    // full-size URL has already been inserted.
                    JSONObject jObject = new JSONObject(sb.toString());

                    // add(index, value) inserts at the size's code, so fileUrls must already hold
                    // at least that many entries or add throws.
                    fileUrls.add(MediaStorageUtils.ImageSize.FULL_SIZE.code, jObject.getString("file"));

                    if(files.size() == 2)
                    {
                        fileUrls.add(MediaStorageUtils.ImageSize.THUMBNAIL.code, jObject.getString("thumbnail"));
                    }
                }

                // Returns after any status, so an HTTP error code ends the loop without a retry
                // and leaves the list unchanged.
                return fileUrls;
            }
            catch(UnknownHostException e)
            {
                // UnknownHostException and ClientProtocolException are both IOException
                // subclasses, so they must be caught before the general IOException to skip the
                // retry.
                retry = false;
            }
            catch(ClientProtocolException e)
            {
                retry = false;
            }
            catch(IOException e)
            {
                /* Other I/O errors get one more attempt. */

                retry = true;
            }
            catch(JSONException e)
            {
                retry = false;
            }
            finally
            {
                // Runs on both the return path and the exception path; closing the PrintWriter a
                // second time has no effect.
                if(conn != null)
                {
                    conn.disconnect();
                }

                if(writer != null)
                {
                    writer.close();
                }

                // The reader is still set here only when an exception was thrown after it was
                // opened, because the normal path nulls it.
                if(reader != null)
                {
                    try
                    {
                        reader.close();
                    }
                    catch(IOException e)
                    {

                    }
                }
            }
        }
        while(retry && count < 2);

        // Reached only when every attempt ended in an exception.
        return fileUrls;
    }

    /**
     * Sends every file as a repeated "file" part, along with the to and from numbers after
     * PhoneNumbers.keepPlusAndDigits. Returns true only for a status below 400; otherwise it
     * returns false, after at most two attempts. The fileUrls argument is not used.
     */
    public boolean sendFax(List<File> files, List<String> fileUrls, String to, String from)
    {
        to = PhoneNumbers.keepPlusAndDigits(to);
        from = PhoneNumbers.keepPlusAndDigits(from);

        HttpURLConnection conn = null;
        PrintWriter writer = null;
        boolean retry = true;
        int count = 0;
        BufferedReader reader = null;

        do
        {
            count++;

            try
            {
                boolean result = false;
                URL url = new URL(faxUploadUrl);


                conn = (HttpURLConnection)url.openConnection();
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
                conn.setChunkedStreamingMode(0); // Default chunk length.

                /* Turn off keep-alive where the device needs it. */

                if(DeviceInfo.needsConnectionClose())
                {
                    conn.setRequestProperty("Connection", "close");
                }

                OutputStream out = conn.getOutputStream();
                writer = new PrintWriter(new OutputStreamWriter(out, charsetName), true);

                writeFormField(writer, "key", ServerConfig.getApiKey());
                writeFormField(writer, "companyUserId", SessionManager.INSTANCE.getSipServer(context));
                writeFormField(writer, "userKey", SessionManager.INSTANCE.getStatusMessage(context));
                // The fax request carries one more session field than the file upload.
                writeFormField(writer, "partnerId", SessionManager.INSTANCE.getCounterOne(context));
                writeFormField(writer, "to", to);
                writeFormField(writer, "from", from);

                /* Upload multiple fax files. */

                for(File file : files)
                {
                    // An empty list sends only the form fields and the closing boundary.
                    writeFileField(writer, out, "file", file);
                }

                /* Write final boundary. */

                writer.append("--" + boundary + "--").append(lineBreak);
                writer.flush();
                writer.close();

                int resp_code = conn.getResponseCode();

                if(resp_code >= 400)
                {
                    InputStream err = conn.getErrorStream();
                    reader = new BufferedReader(new InputStreamReader(
                            err != null ? err : new ByteArrayInputStream(new byte[0])));
                }
                else
                {
                    reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                }

                String line = reader.readLine();
                StringBuffer sb = new StringBuffer();
                // An empty body becomes the text "null" here. The body is read but never parsed,
                // since only the status decides the result.
                sb.append(line);

                while((line = reader.readLine()) != null)
                {
                    sb.append(line);
                }

                reader.close();
                reader = null;

                if(resp_code < 400)
                {
                    result = true;
                }
                else
                {
                    // An error status is only logged and returns false at once, with no retry.
                    Log.w("RestfulHttpMultipartSyncRequest", "uploadFaxFiles() : send fax failed");
                }
                return result;
            }
            catch(UnknownHostException e)
            {
                retry = false;
            }
            catch(ClientProtocolException e)
            {
                retry = false;
            }
            catch(IOException e)
            {
                /* Other I/O errors get one more attempt. */

                retry = true;
            }
            finally
            {
                if(conn != null)
                {
                    conn.disconnect();
                }

                if(writer != null)
                {
                    writer.close();
                }

                if(reader != null)
                {
                    try
                    {
                        reader.close();
                    }
                    catch(IOException e)
                    {

                    }
                }
            }
        }
        while(retry && count < 2);

        // Reached after a non-retried exception or after two failed attempts.
        return false;
    }

    /********************************** Helper methods **********************************/

    /**
     * Writes a form field to the given PrintWriter.
     *
     * @param writer PrintWriter output stream.
     * @param name Name of the field.
     * @param value Value of the field.
     */
    public void writeFormField(PrintWriter writer, String name, String value)
            throws UnsupportedEncodingException
    {
        // Starts a text part. The value is URL-encoded, so "a b" is sent as "a+b" even though the
        // part is declared text/plain.
        writer.append("--" + boundary).append(lineBreak);
        writer.append("Content-Disposition: form-data; name=\"" + name + "\"").append(lineBreak);
        writer.append("Content-Type: text/plain; charset=" + charsetName).append(lineBreak);
        writer.append(lineBreak);
        writer.append(URLEncoder.encode(value, charsetName)).append(lineBreak).flush();
    }

    /**
     * Writes a file field to the given PrintWriter.
     *
     * @param writer PrintWriter output stream.
     * @param out OutputStream.
     * @param name Name of the field.
     * @param file Value of the field.
     *
     * @throws IOException On IO error.
     */
    private void writeFileField(
            PrintWriter writer, OutputStream out, String name, File file) throws IOException
    {
        // Writes the part headers through the writer and flushes them before the raw bytes go
        // straight to out; without that flush, the buffered headers would land after the file
        // data.
        writer.append("--" + boundary).append(lineBreak);
        writer.append("Content-Disposition: form-data; name=\"" + name + "\"; filename=\"" + file.getName() + "\"")
                .append(lineBreak);
        // guessContentTypeFromName returns null for an unknown extension, which string
        // concatenation writes as "Content-Type: null".
        writer.append("Content-Type: " + URLConnection.guessContentTypeFromName(file.getName()))
                .append(lineBreak);
        writer.append("Content-Transfer-Encoding: binary").append(lineBreak);
        writer.append(lineBreak).flush();

        // A missing file throws FileNotFoundException, an IOException, so the caller counts it as
        // a retryable failure.
        InputStream input = new FileInputStream(file);

        try
        {
            /* Upload file. */

            byte[] raw_file_data = new byte[1024];
            int bytes_read;

            // Copies 1024 bytes at a time; read returns -1 at end of file, which ends the loop.
            while((bytes_read = input.read(raw_file_data)) > 0)
            {
                out.write(raw_file_data, 0, bytes_read);
            }

            out.flush();
        }
        finally
        {
            try
            {
                input.close();
            }
            catch(IOException e)
            {

            }
        }

        // Ends the part body with CRLF so that the next boundary starts on its own line.
        writer.append(lineBreak).flush();
    }
}
