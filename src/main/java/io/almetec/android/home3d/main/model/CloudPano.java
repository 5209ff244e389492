/*
 * Describes a panorama image kept in cloud storage: its owner, type, remote image and thumbnail
 * URLs, and a local file path, extension and size. For uploading it carries an UploadCredential
 * holding a target url and a Fields set of form values: object key, access setting, bucket, cache
 * and content headers, success status, and a signed policy with its algorithm, credential, date,
 * token and signature. The JSON names on these fields match the signed form-upload keys, so each
 * getter yields the value for the form field of that name. Apart from getters and setters, these
 * classes hold no logic.
 */
package io.almetec.android.home3d.main.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CloudPano extends VR2Model {

    @SerializedName("userId")
    String userId;

    @SerializedName("type")
    String type;

    /**
     * These three have no annotation, so Gson maps them under their field names; fileSize is a
     * primitive long and reads as 0 when never set.
     */
    String fileExtension;
    String localPanoUrl;
    long fileSize;

    @SerializedName("imageUrl")
    String imageUrl;

    @SerializedName("thumbUrl")
    String thumbUrl;

    /**
     * Starts as an empty credential holding an empty Fields, so getUploadCredential().getFields()
     * is not null unless a setter or the JSON puts null there.
     */
    @SerializedName("uploadCredential")
    UploadCredential uploadCredential = new UploadCredential();

    public CloudPano() {
    }

    public void setFileExtension(String fileExtension) {
        this.fileExtension = fileExtension;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setLocalPanoUrl(String localPanoUrl) {
        this.localPanoUrl = localPanoUrl;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUploadCredential(UploadCredential uploadCredential) {
        this.uploadCredential = uploadCredential;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }

    public String getType() {
        return type;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public String getFileExtension() {
        return fileExtension;
    }

    public String getLocalPanoUrl() {
        return localPanoUrl;
    }

    public long getFileSize() {
        return fileSize;
    }

    public UploadCredential getUploadCredential() {
        return uploadCredential;
    }

    /**
     * As a non-static inner class, it is created with new from within a CloudPano instance, as the
     * field initializer does.
     */
    public class UploadCredential implements Serializable {

        @SerializedName("url")
        String url;

        /**
         * Has no annotation, so Gson maps it under the key "fields".
         */
        Fields fields = new Fields();

        public UploadCredential() {
        }

        public void setFields(Fields fields) {
            this.fields = fields;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }

        public Fields getFields() {
            return fields;
        }

        public class Fields implements Serializable {
            @SerializedName("key")
            String key;

            @SerializedName("acl")
            String acl;

            @SerializedName("bucket")
            String bucket;

            @SerializedName("cache-control")
            String cacheControl;

            @SerializedName("content-type")
            String contentType;

            @SerializedName("content-disposition")
            String contentDisposition;

            /**
             * Boxed Integer, so an absent status stays null rather than 0.
             */
            @SerializedName("success_action_status")
            Integer successActionStatus;

            @SerializedName("x-amz-algorithm")
            String xAmzAlgorithm;

            @SerializedName("x-amz-credential")
            String xAmzCredential;

            @SerializedName("x-amz-date")
            String xAmzDate;

            @SerializedName("x-amz-security-token")
            String xAmzSecurityToken;

            @SerializedName("policy")
            String policy;

            /**
             * When reading JSON, Gson accepts either spelling of the key; when writing, it uses
             * the lowercase one.
             */
            @SerializedName(value = "x-amz-signature", alternate = {"X-Amz-Signature"})
            String xAmzSignature;

            public Fields() {
            }

            public void setAcl(String acl) {
                this.acl = acl;
            }

            public void setBucket(String bucket) {
                this.bucket = bucket;
            }

            public void setCacheControl(String cacheControl) {
                this.cacheControl = cacheControl;
            }

            public void setContentDisposition(String contentDisposition) {
                this.contentDisposition = contentDisposition;
            }

            public void setContentType(String contentType) {
                this.contentType = contentType;
            }

            public void setKey(String key) {
                this.key = key;
            }

            public void setPolicy(String policy) {
                this.policy = policy;
            }

            public void setSuccessActionStatus(Integer successActionStatus) {
                this.successActionStatus = successActionStatus;
            }

            public void setXAmzAlgorithm(String xAmzAlgorithm) {
                this.xAmzAlgorithm = xAmzAlgorithm;
            }

            public void setXAmzCredential(String xAmzCredential) {
                this.xAmzCredential = xAmzCredential;
            }

            public void setXAmzDate(String xAmzDate) {
                this.xAmzDate = xAmzDate;
            }

            public void setXAmzSecurityToken(String xAmzSecurityToken) {
                this.xAmzSecurityToken = xAmzSecurityToken;
            }

            public void setXAmzSignature(String xAmzSignature) {
                this.xAmzSignature = xAmzSignature;
            }

            public String getKey() {
                return key;
            }

            public String getBucket() {
                return bucket;
            }

            public String getXAmzAlgorithm() {
                return xAmzAlgorithm;
            }

            public String getXAmzCredential() {
                return xAmzCredential;
            }

            public String getXAmzDate() {
                return xAmzDate;
            }

            public String getXAmzSecurityToken() {
                return xAmzSecurityToken;
            }

            public String getPolicy() {
                return policy;
            }

            public String getXAmzSignature() {
                return xAmzSignature;
            }

            public String getAcl() {
                return acl;
            }

            public String getCacheControl() {
                return cacheControl;
            }

            public String getContentType() {
                return contentType;
            }

            public String getContentDisposition() {
                return contentDisposition;
            }

            public Integer getSuccessActionStatus() {
                return successActionStatus;
            }
        }
    }
}
