/*
 * Immutable description of a message attachment: an image, video, contact card, location, PDF, or
 * NONE for no attachment. It converts between this object and the JSON stored in a message body,
 * where everything sits under a "voxoxrichmessage" object holding a type string, a data object and
 * a body. Instances come from the nested builder, from fromJson, or from withLocalFiles, which
 * copies an instance to add on-device file paths the JSON never carries. fromJson never returns
 * null: input it cannot read becomes a NONE instance.
 */
package com.belrorix.voxox.internal.datatypes;

import android.content.Context;

import com.voicepass.R;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class RichMessageData {

    public static enum RichMessageType {
        NONE, IMAGE, VIDEO, LOCATION, CONTACT, PDF
    }

    private final String          thumbnailUrl;
    private final String          fileUrl;
    /**
     * Local copies of the media, set only through the builder or withLocalFiles; neither
     * toJsonString nor fromJson reads or writes them.
     */
    private final File            thumbnailPath;
    private final File            filePath;
    private final String          body;
    /**
     * Coordinates only matter for LOCATION; the builder defaults both to -1.0.
     */
    private final double          latitude;
    private final double          longitude;
    private final String          address;
    private final RichMessageType type;

    /**
     * Copies the builder's values, so later changes to the builder do not alter this instance.
     */
    private RichMessageData(RichMessageDataBuilder richMessageDataBuilder) {
        this.thumbnailUrl  = richMessageDataBuilder.thumbnailUrl;
        this.fileUrl       = richMessageDataBuilder.fileUrl;
        this.thumbnailPath = richMessageDataBuilder.thumbnailPath;
        this.filePath      = richMessageDataBuilder.filePath;
        this.body          = richMessageDataBuilder.body;
        this.latitude      = richMessageDataBuilder.latitude;
        this.longitude     = richMessageDataBuilder.longitude;
        this.address       = richMessageDataBuilder.address;
        this.type          = richMessageDataBuilder.type;
    }

    /**
     * Builds a new instance with every field copied except the two local paths, which are
     * replaced; a null string gives a null File rather than a File for an empty path.
     */
    public RichMessageData withLocalFiles(String thumbnailPath, String filePath) {
        return (new RichMessageDataBuilder())
                .setType(getType())
                .setThumbnailUrl(getThumbnailUrl())
                .setFileUrl(getFileUrl())
                .setThumbnailPath(thumbnailPath == null ? null : new File(thumbnailPath))
                .setFilePath(filePath != null ? new File(filePath) : null)
                .setBody(getBody())
                .setLatitude(getLatitude())
                .setLongitude(getLongitude())
                .setAddress(getAddress()).build();
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public File getThumbnailPath() {
        return thumbnailPath;
    }

    public File getFilePath() {
        return filePath;
    }

    public String getBody() {
        return body;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getAddress() {
        return address;
    }

    public RichMessageType getType() {
        return type;
    }

    public boolean isNone() {
        return getType() == RichMessageType.NONE;
    }

    public boolean isImage() {
        return getType() == RichMessageType.IMAGE;
    }

    public boolean isVideo() {
        return getType() == RichMessageType.VIDEO;
    }

    public boolean isLocation() {
        return getType() == RichMessageType.LOCATION;
    }

    public boolean isContact() {
        return getType() == RichMessageType.CONTACT;
    }

    public boolean isPdf() {
        return getType() == RichMessageType.PDF;
    }

    public boolean isMedia() {
        return isImage() || isVideo();
    }

    /**
     * Starts from the NONE label, so NONE, a null type, and any value not listed below all get it.
     */
    public static String getTypeLabel(Context context, RichMessageType type) {
        String result = context.getString(R.string.info_data_type_none);
        if (RichMessageType.IMAGE == type) {
            result = context.getString(R.string.info_data_type_image);
        } else if (RichMessageType.VIDEO == type) {
            result = context.getString(R.string.info_data_type_video);
        } else if (RichMessageType.CONTACT == type) {
            result = context.getString(R.string.info_data_type_contact);
        } else if (RichMessageType.LOCATION == type) {
            result = context.getString(R.string.info_data_type_location);
        } else if (RichMessageType.PDF == type) {
            result = context.getString(R.string.info_data_type_pdf);
        }
        return result;
    }

    /**
     * buildJson returns an object in every case, and for NONE and PDF that object is empty, so
     * those types give "{}". Android's org.json escapes forward slashes as \/ in toString, and the
     * replace restores plain slashes in URLs.
     */
    public String toJsonString() {
        JSONObject json = buildJson();
        return json == null ? null : json.toString().replace("\\/", "/");
    }

    /**
     * Image, video and contact share one shape: type "jpeg", "mpeg" or "contact", a data object
     * with the file URL and, when set, the thumbnail URL, and the caption as body. Location puts
     * latitude and longitude under data and uses the address, or "", as body.
     */
    private JSONObject buildJson() {
        JSONObject json = new JSONObject();
        if (RichMessageType.IMAGE == type || RichMessageType.VIDEO == type || RichMessageType.CONTACT == type) {
            try {
                JSONObject fileObject = new JSONObject();
                fileObject.put("file", fileUrl);
                if (thumbnailUrl != null) {
                    fileObject.put("thumbnail", thumbnailUrl);
                }
                JSONObject richMessageObject = new JSONObject();
                if (RichMessageType.IMAGE == type) {
                    richMessageObject.put("type", "jpeg");
                } else if (RichMessageType.VIDEO == type) {
                    richMessageObject.put("type", "mpeg");
                } else {
                    richMessageObject.put("type", "contact");
                }
                richMessageObject.put("data", fileObject);
                richMessageObject.put("body", body);
                json.put("voxoxrichmessage", richMessageObject);
            } catch (final JSONException e) {
                e.printStackTrace();
            }
        } else if (RichMessageType.LOCATION == type) {
            try {
                JSONObject locationObject = new JSONObject();
                locationObject.put("latitude", latitude);
                locationObject.put("longitude", longitude);
                JSONObject richMessageObject = new JSONObject();
                richMessageObject.put("type", "location");
                richMessageObject.put("data", locationObject);
                richMessageObject.put("body", address != null ? address : "");
                json.put("voxoxrichmessage", richMessageObject);
            } catch (final JSONException e) {
                e.printStackTrace();
            }
        }
        return json;
    }

    /**
     * Returns NONE without parsing when the input is null or lacks the voxoxrichmessage text. The
     * type string picks the branch. "location" reads body as the address plus latitude and
     * longitude from data. "contact" takes an optional file, thumbnail and body. Anything else is
     * IMAGE when it equals "jpeg" and VIDEO otherwise, so "mpeg" and an unknown string both become
     * VIDEO. PDF is never produced here.
     */
    public static RichMessageData fromJson(String richMessageJson) {
        RichMessageData result = null;
        if (richMessageJson != null && richMessageJson.contains("voxoxrichmessage")) {
            try {
                JSONObject data = new JSONObject(richMessageJson);
                data = data.getJSONObject("voxoxrichmessage");
                // A missing type key leaves result null and yields NONE below. So does a
                // JSONException from a missing required key, such as the location coordinates or
                // the image body.
                if (data.has("type")) {
                    if (data.getString("type").equals("location")) {
                        JSONObject dataObject = data.getJSONObject("data");
                        result = (new RichMessageDataBuilder())
                                .setType(RichMessageType.LOCATION)
                                .setAddress(data.getString("body"))
                                .setLatitude(dataObject.getDouble("latitude"))
                                .setLongitude(dataObject.getDouble("longitude"))
                                .build();
                    } else if (data.getString("type").equals("contact")) {
                        JSONObject dataObject = data.getJSONObject("data");
                        result = (new RichMessageDataBuilder())
                                .setType(RichMessageType.CONTACT)
                                .setFileUrl(dataObject.has("file") ? dataObject.getString("file") : null)
                                .setThumbnailUrl(dataObject.has("thumbnail")
                                        ? dataObject.getString("thumbnail")
                                        : null)
                                .setBody(data.has("body")
                                        ? data.getString("body")
                                        : null).build();
                    } else {
                        JSONObject dataObject = data.getJSONObject("data");
                        result = (new RichMessageDataBuilder())
                                .setType(data.getString("type").equals("jpeg")
                                        ? RichMessageType.IMAGE
                                        : RichMessageType.VIDEO)
                                .setFileUrl(dataObject.has("file")
                                        ? dataObject.getString("file")
                                        : null)
                                .setThumbnailUrl(dataObject.has("thumbnail")
                                        ? dataObject.getString("thumbnail")
                                        : null)
                                .setBody(data.getString("body")).build();
                    }
                }
            } catch (final JSONException e) {
                e.printStackTrace();
            }
        }
        return result == null
                ? (new RichMessageDataBuilder()).setType(RichMessageType.NONE).build()
                : result;
    }

    public static class RichMessageDataBuilder {

        private String          thumbnailUrl;
        private String          fileUrl;
        private File            thumbnailPath;
        private File            filePath;
        private String          body;
        /**
         * Coordinates default to -1.0 rather than 0 for instances built without them.
         */
        private double          latitude  = -1.0;
        private double          longitude = -1.0;
        private String          address;
        private RichMessageType type;

        public RichMessageDataBuilder setThumbnailUrl(String thumbnailUrl) {
            this.thumbnailUrl = thumbnailUrl;
            return this;
        }

        public RichMessageDataBuilder setFileUrl(String fileUrl) {
            this.fileUrl = fileUrl;
            return this;
        }

        public RichMessageDataBuilder setThumbnailPath(File thumbnailPath) {
            this.thumbnailPath = thumbnailPath;
            return this;
        }

        public RichMessageDataBuilder setFilePath(File filePath) {
            this.filePath = filePath;
            return this;
        }

        public RichMessageDataBuilder setBody(String body) {
            this.body = body;
            return this;
        }

        public RichMessageDataBuilder setAddress(String address) {
            this.address = address;
            return this;
        }

        public RichMessageDataBuilder setLatitude(double latitude) {
            this.latitude = latitude;
            return this;
        }

        public RichMessageDataBuilder setLongitude(double longitude) {
            this.longitude = longitude;
            return this;
        }

        public RichMessageDataBuilder setType(RichMessageType type) {
            this.type = type;
            return this;
        }

        /**
         * Type is the only required field: building without setType throws IllegalStateException,
         * while every other field may stay null or at its default.
         */
        public RichMessageData build() {
            RichMessageData result = new RichMessageData(this);
            if (result.getType() == null) {
                throw new IllegalStateException();
            }
            return result;
        }
    }
}
