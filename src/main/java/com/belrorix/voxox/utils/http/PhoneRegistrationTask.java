/*
 * Registers or unregisters a phone number with the server, as chosen by the RegistrationType given
 * at construction. The number is URL-encoded once in the constructor. buildParams then passes it,
 * with the context, to the matching ApiRequestBuilder method, while setUrl and createResponse set
 * the client URL and a RecordParser.
 */
package com.belrorix.voxox.utils.http;

import android.content.Context;

import com.belrorix.voxox.xml.handler.RecordParser;
import com.belrorix.voxox.api.response.EmptyResultModel;
import com.belrorix.voxox.utils.ApiRequestBuilder;
import com.belrorix.voxox.utils.query.ServerConfig;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class PhoneRegistrationTask extends HttpTask<EmptyResultModel, RecordParser>
        implements HttpTask.HttpTaskListener {

    public static enum RegistrationType {
        REGISTER,
        UNREGISTER
    }

    private final Context context;
    private final RegistrationType registrationType;
    /**
     * Holds the number in form-encoded shape: a leading plus sign becomes %2B and a space becomes
     * +.
     */
    private String encodedNumber;

    public PhoneRegistrationTask(Context context,
                                 String number,
                                 RegistrationType registrationType) {
        this.context = context;
        this.registrationType = registrationType;
        try {
            // UTF-8 is a charset every Java platform supports, so the catch is not expected to
            // run.
            this.encodedNumber = URLEncoder.encode(number, "UTF-8");
        } catch (UnsupportedEncodingException e) {
        }
        // The listener is set after the fields are ready; it only has to be set before execute(),
        // which HttpTask requires.
        setListener(this);
    }

    @Override
    public void onPrepare() {
    }

    @Override
    public void setUrl() {
        url = ServerConfig.getClientUrlNoSlash();
    }

    @Override
    public void buildParams() {
        // Any value other than REGISTER, null included, takes the unregister branch.
        if (RegistrationType.REGISTER.equals(this.registrationType)) {
            this.params = ApiRequestBuilder.registerGcmTokenParams(context, encodedNumber);
        } else {
            this.params = ApiRequestBuilder.unregisterTokenParams(context, encodedNumber);
        }
    }

    @Override
    public void createResponse() {
        this.request = new RecordParser();
    }

    @Override
    public void onResult(Integer result) {
        if (result == 0) {
        }
    }
}
