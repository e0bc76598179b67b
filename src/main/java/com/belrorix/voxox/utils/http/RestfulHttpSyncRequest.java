/*
 * Posts form-encoded parameters to one endpoint and turns the reply into a status code plus a
 * parsed result. When the handler marks a list element, execute reads the body as JSON into
 * responseJson; otherwise it feeds the body to the handler through a namespace-aware SAX parser,
 * and the handler builds the model that getResult returns. Error messages from failed requests are
 * stored in SessionManager. Call execute before reading getResult, getResponseJson or
 * getResponseCode.
 */
package com.belrorix.voxox.utils.http;

import android.util.Log;

import com.belrorix.voxox.api.response.BaseResponse;
import com.belrorix.voxox.internal.SessionManager;
import com.belrorix.voxox.utils.AppUtils;
import com.belrorix.voxox.xml.handler.ResponseParser;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * T is the model the handler builds, and U is the SAX handler that builds it.
 */
public final class RestfulHttpSyncRequest<T extends BaseResponse, U extends ResponseParser<T>>
{
    /********************************** Instance fields **********************************/

    private final String url;
    private final List<NameValuePair> params;
    private final U handler;
    /**
     * Set only on the JSON branch, and only when the body parses as a JSON object.
     */
    private JSONObject responseJson;
	private final int readTimeout;
    /**
     * Remains -1 unless a response body has been read in full.
     */
    private int responseCode = -1;

    /********************************** Constructors **********************************/

    public RestfulHttpSyncRequest(
    		String endpointUrl, List<NameValuePair> params, U handler, int readTimeout)
    {
        this.url = endpointUrl;
        this.params = params;
        this.handler = handler;
        this.readTimeout = readTimeout;  
    }
    
    public RestfulHttpSyncRequest(
    		String endpointUrl, List<NameValuePair> params, U handler)
    {
        // The default read timeout is 10000 ms, the same as the fixed connect timeout.
        this(endpointUrl, params, handler, 10000);
    }

    /********************************** Public methods **********************************/

    public int getResponseCode()
    {
    	return this.responseCode;
    }
    

    /**
     * Posts the parameters and parses the response.
     *
     * @return 0 on success, 1 when the API reports an error, 2 on any other failure.
     */
    public int execute()
    {

        if(url == null ||
           params == null ||
           handler == null)
        {
            /* Make sure that this class has been properly initialized. */

            throw new IllegalStateException("RestfulHttpSyncTask must be initialized properly");
        }

        HttpURLConnection conn = null;
        BufferedWriter writer = null;
        BufferedReader reader = null;
        // Starts at 2, so any path that sets nothing counts as a general failure.
        int result = 2;

        try
        {
            URL url = new URL(this.url);

            conn = (HttpURLConnection)url.openConnection();
            conn.setReadTimeout(readTimeout);
            conn.setConnectTimeout(10000);
            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            conn.setDoOutput(true);

            writer = new BufferedWriter(new OutputStreamWriter(conn.getOutputStream(), "UTF-8"));
            writer.write(AppUtils.buildQueryString(this.params));
            writer.flush();
            writer.close();
            writer = null;

            int resp_code = conn.getResponseCode();

            if(resp_code >= 400)
            {
                InputStream err = conn.getErrorStream();
                if(err == null)
                {
                    // An error status with no error body returns 2 at once; the finally block
                    // still disconnects, and responseCode stays -1.
                    return 2;
                }
                reader = new BufferedReader(new InputStreamReader(err));
            }
            else
            {
                reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            }

            String line = reader.readLine();
            StringBuffer sb = new StringBuffer();
            // An empty body becomes the text "null" here, which makes the JSON parse fail on the
            // JSON branch.
            sb.append(line);

            while((line = (reader.readLine())) != null)
            {
                sb.append(line);
            }

            reader.close();
            reader = null;

            // Error statuses that have a body are recorded too, and parsing still goes ahead for
            // them.
            this.responseCode = conn.getResponseCode();

            if(handler.isListElement())
            {
            	try
            	{
            		responseJson = new JSONObject(sb.toString());
            		// Success depends only on whether the body is valid JSON, not on the HTTP
            		// status.
            		result = 0;
            	}
                catch(JSONException e)
                {
                	/* The result stays a failure. */
                }
            }
            else
            {
                // Namespace aware, so that the handlers get each tag's localName.
                SAXParserFactory factory = SAXParserFactory.newInstance();
                factory.setNamespaceAware(true);
                SAXParser parser = factory.newSAXParser();
                XMLReader xr = parser.getXMLReader();

                xr.setContentHandler(this.handler);

                /* Parse! */

                /* Parse from a string. */

                InputStream is = new ByteArrayInputStream(sb.toString().getBytes("UTF-8"));
                // The handler collects its model and its isOk and getMessage state while this
                // parse runs.
                xr.parse(new InputSource(is));
                is.close();

            	if(handler.isOk())
            	{
            		result = 0;
            	}
            	else
            	{
                    String err_msg = handler.getMessage();
                    // Stores the handler's message, or a fixed text when it has none, and the call
                    // returns 1 for an API-level error.
                    SessionManager.INSTANCE.setModeOneValue(err_msg != null ? err_msg : "REST API Unknown error");
                    Log.e("RestfulHttpSyncRequest", "REST API Unknown error");
                    result = 1;
                }
            }
        }
        catch(UnknownHostException e)
        {
            // UnknownHostException is also an IOException; this clause comes first, so the message
            // goes to mode two instead of mode three.
            SessionManager.INSTANCE.setModeTwoValue(e.getMessage());
            result = 2;
        }
        catch(ClientProtocolException e)
        {
            result = 2;
        }
        catch(IOException e)
        {
            SessionManager.INSTANCE.setModeThreeValue(e.getMessage());
            result = 2;
        }
        catch(ParserConfigurationException e)
        {
            result = 2;
        }
        catch(SAXException e)
        {
            result = 2;
        }
        finally    
        {
            if(conn != null)
            {
                conn.disconnect();
            }

            if(writer != null)
            {
                try
                {
                    writer.close();
                }
                catch(IOException e)
                {

                }
            }

            // The reader is still set here only if an exception followed its opening, and then the
            // result is forced to 2.
            if(reader != null)
            {
                try
                {
                    reader.close();
                }
                catch(IOException e)
                {

                }
                result = 2;
            }
        }

        return result;
    }

    public T getResult()
    {
        // Holds the model only after the XML branch of execute has run.
        return handler.getModel();
    }
    
    public JSONObject getResponseJson() {
    	return responseJson;
    }
}
