/*
 * UploadCredential carries the target URL and the form fields of a signed S3-style POST upload,
 * parsed by Gson from JSON shaped like the sample below. Each JSON key is mapped onto a field
 * through SerializedName. The outer object holds the URL, and the inner Fields object holds the
 * form values. Both classes implement Serializable, so the whole credential can go through Java
 * serialization.
 */
package io.almetec.android.home3d.main.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 {
 "url": "https://storage.example/example-bucket",
 "fields": {
 "key": "tour_files/<uuid>/${filename}",
 "acl": "public-read",
 "bucket": "example-bucket",
 "X-Amz-Algorithm": "AWS4-HMAC-SHA256",
 "X-Amz-Credential": "<ACCESS_KEY_ID>/<date>/<region>/s3/aws4_request",
 "X-Amz-Date": "<timestamp>",
 "Policy": "<POLICY>",
 "X-Amz-Signature": "<SIGNATURE>",
 "cache-control": "public,max-age=31536000",
 "x-amz-algorithm": "AWS4-HMAC-SHA256",
 "x-amz-credential": "<ACCESS_KEY_ID>/<date>/<region>/s3/aws4_request",
 "x-amz-date": "<timestamp>",
 "x-amz-security-token": "<SECURITY_TOKEN>",
 "policy": "<POLICY>",
 "content-type": "",
 "content-disposition": "",
 "success_action_status": 201
 }
 }
 */
public class UploadCredential implements Serializable {

	/**
	 * The address the upload form is posted to; the values in fields go alongside it as form
	 * entries.
	 */
	@SerializedName("url")
	String url;
	/**
	 * Starts as an empty Fields, so getFields returns non-null when the parsed JSON has no fields
	 * key and setFields was never given null.
	 */
	Fields fields = new Fields();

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

	/**
	 * A non-static inner class, so each Fields keeps a reference to its enclosing
	 * UploadCredential, and Java-serializing a Fields also writes that credential.
	 */
	public class Fields implements Serializable {
		@SerializedName("key")
		String key;
		@SerializedName("acl")
		String acl;
		@SerializedName("bucket")
		String bucket;
		/**
		 * Gson matches names exactly, so only the lower-case x-amz-* keys fill these fields, not
		 * the mixed-case ones; the signature alone also accepts its mixed-case key.
		 */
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
		 * If both spellings appear in the same JSON, Gson keeps the value it reads last.
		 */
		@SerializedName(value = "x-amz-signature", alternate = {"X-Amz-Signature"})
		String xAmzSignature;
		@SerializedName("cache-control")
		String cacheControl;
		@SerializedName("content-type")
		String contentType;
		@SerializedName("content-disposition")
		String contentDisposition;
		/**
		 * A boxed Integer, so it stays null when the key is absent; the sample sends the number
		 * 201.
		 */
		@SerializedName("success_action_status")
		Integer successActionStatus;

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
