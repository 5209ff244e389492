/*
 * Holds one user account as a Gson-mapped model built on the shared VR2Model base, which supplies
 * its id, name and timestamps. It carries profile and office contact details, image URLs, tokens,
 * membership data, social links, and an UploadCredential whose Fields hold the form values for a
 * signed bucket upload. The class is a plain data holder: callers fill it through setters or JSON,
 * and read it back through getters, with no checks or derived values along the way.
 */
package io.almetec.android.home3d.main.model;

import com.google.gson.annotations.SerializedName;

import io.almetec.android.home3d.main.AndroidJsonDB;
import io.almetec.android.home3d.main.gson.Skip;

import java.io.Serializable;
import java.util.Date;

/**
 * Adds no constructor, so the VR2Model constructor gives each new User a random UUID id before
 * JSON or setters overwrite fields.
 */
public class User extends VR2Model implements AndroidJsonDB.HasId{

    @SerializedName("username")
    String userName;
    @SerializedName("firstName")
    String firstName;
    @SerializedName("lastName")
    String lastName;
    /**
     * With no annotation, renaming this field or any of the five below it also renames its JSON
     * key.
     */
    String email;
    String gender;
    String alias;
    @SerializedName("officePosition")
    String officePosition;
    @SerializedName("officeName")
    String officeName;
    @SerializedName("officePhone")
    String officePhone;
    @SerializedName("officeAddress")
    String officeAddress;
    @SerializedName("officeDetailAddress")
    String officeDetailAddress;
    @SerializedName("officeEmail")
    String officeEmail;
    @SerializedName("officeWebSite")
    String officeWebSite;
    @SerializedName("imageUrl")
    String imageUrl;
    @SerializedName("thumbUrl")
    String thumbUrl;
    @SerializedName("nadirImageUrl")
    String nadirImageUrl;
    @SerializedName("nadirThumbUrl")
    String nadirThumbUrl;
    /**
     * The wire key is lowercase "birthdate" while the Java field is birthDate; how the date text
     * is parsed depends on the Gson setup behind the JSON handling, not on this class.
     */
    @SerializedName("birthdate")
    Date birthDate;
    String address;
    String accessToken;
    String refreshToken;
    String description;
    String phone;
    String password;
    String token;

    /**
     * Starts as an empty instance, so getMembership on a freshly built User returns a non-null
     * object unless a setter replaces it with null.
     */
    Membership membership = new Membership();

    Links links = new Links();

    /**
     * Also starts as an empty instance with an empty Fields, so callers can reach
     * getUploadCredential().getFields() on a new User without null checks.
     */
    @SerializedName("uploadCredential")
    UploadCredential uploadCredential = new UploadCredential();

    /**
     * Stored apart from the membership object; nothing here keeps the two in step.
     */
    @SerializedName("membershipId")
    String membershipId;

    /**
     * The only field carrying the project's Skip annotation, and the only primitive field besides
     * the base class's offline flag, so it reads 0 until set.
     */
    @Skip
    int social;

    /**
     * Setters store the argument as given, including null, with no checks.
     */
    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public void setBirthDate(Date birthDate) {
        this.birthDate = birthDate;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    /**
     * Replacing links, membership or the upload credential swaps the whole object, so references a
     * caller held to the old one no longer reflect this User.
     */
    public void setLinks(Links links) {
        this.links = links;
    }

    public void setMembership(Membership membership) {
        this.membership = membership;
    }

    public void setMembershipId(String membershipId) {
        this.membershipId = membershipId;
    }

    public void setNadirImageUrl(String nadirImageUrl) {
        this.nadirImageUrl = nadirImageUrl;
    }

    public void setNadirThumbUrl(String nadirThumbUrl) {
        this.nadirThumbUrl = nadirThumbUrl;
    }

    public void setOfficeAddress(String officeAddress) {
        this.officeAddress = officeAddress;
    }

    public void setOfficeDetailAddress(String officeDetailAddress) {
        this.officeDetailAddress = officeDetailAddress;
    }

    public void setOfficeEmail(String officeEmail) {
        this.officeEmail = officeEmail;
    }

    public void setOfficeName(String officeName) {
        this.officeName = officeName;
    }

    public void setOfficePhone(String officePhone) {
        this.officePhone = officePhone;
    }

    public void setOfficePosition(String officePosition) {
        this.officePosition = officePosition;
    }

    public void setOfficeWebSite(String officeWebSite) {
        this.officeWebSite = officeWebSite;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public void setSocial(int social) {
        this.social = social;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setUploadCredential(UploadCredential uploadCredential) {
        this.uploadCredential = uploadCredential;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * Getters return the stored value or reference directly; changing a returned nested object
     * changes this User.
     */
    public int getSocial() {
        return social;
    }

    public String getEmail() {
        return email;
    }

    public String getMembershipId() {
        return membershipId;
    }

    public String getUserName() {
        return userName;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getGender() {
        return gender;
    }

    public String getAlias() {
        return alias;
    }

    public String getOfficePosition() {
        return officePosition;
    }

    public String getOfficeName() {
        return officeName;
    }

    public String getOfficePhone() {
        return officePhone;
    }

    public String getOfficeAddress() {
        return officeAddress;
    }

    public String getOfficeDetailAddress() {
        return officeDetailAddress;
    }

    public String getOfficeEmail() {
        return officeEmail;
    }

    public String getOfficeWebSite() {
        return officeWebSite;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public String getNadirImageUrl() {
        return nadirImageUrl;
    }

    public String getNadirThumbUrl() {
        return nadirThumbUrl;
    }

    public Date getBirthDate() {
        return birthDate;
    }

    public String getAddress() {
        return address;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public String getDescription() {
        return description;
    }

    public String getPhone() {
        return phone;
    }

    public String getPassword() {
        return password;
    }

    public Links getLinks() {
        return links;
    }

    public Membership getMembership() {
        return membership;
    }

    public UploadCredential getUploadCredential() {
        return uploadCredential;
    }

    public String getToken() {
        return token;
    }

    /**
     * Returns the string id inherited from VR2Model, exactly as the base class's own id() does.
     */
    @Override
    public Object id() {
        return id;
    }

    /**
     * A non-static inner class, so under Java rules each instance is tied to an enclosing User and
     * cannot be created without one.
     */
    public class Links implements Serializable {
        String facebook;
        String linkedin;
        String twitter;

        public void setFacebook(String facebook) {
            this.facebook = facebook;
        }

        public void setLinkedin(String linkedin) {
            this.linkedin = linkedin;
        }

        public void setTwitter(String twitter) {
            this.twitter = twitter;
        }

        public String getFacebook() {
            return facebook;
        }

        public String getLinkedin() {
            return linkedin;
        }

        public String getTwitter() {
            return twitter;
        }
    }

    /**
     * Also non-static and nested in User; url is where an upload is sent and fields holds the
     * values that go with it.
     */
    public class UploadCredential implements Serializable{
        @SerializedName("url")
        String url;
        /**
         * Begins as an empty Fields, so a new UploadCredential never returns null from getFields
         * unless setFields is given null.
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
         * Each field maps to the exact hyphenated or snake_case key in the JSON, so the Java names
         * cannot be used as keys here.
         */
        public class Fields implements Serializable{
            @SerializedName("key")
            String key;
            @SerializedName("bucket")
            String bucket;
            /**
             * The x-amz keys contain hyphens, which Java names cannot, so the annotation is the
             * only link between field and key.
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
             * Gson reads the signature from either the lowercase key or "X-Amz-Signature",
             * whichever appears, but always writes the lowercase form.
             */
            @SerializedName(value = "x-amz-signature", alternate = {"X-Amz-Signature"})
            String xAmzSignature;
            @SerializedName("acl")
            String acl;
            @SerializedName("cache-control")
            String cacheControl;
            @SerializedName("content-type")
            String contentType;
            @SerializedName("content-disposition")
            String contentDisposition;
            /**
             * Boxed Integer rather than int, so a missing status stays null instead of reading as
             * 0.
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

            /**
             * Sets the value that is written under the lowercase signature key, whichever spelling
             * it was read from.
             */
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

            /**
             * May return null, so callers must check before unboxing to int.
             */
            public Integer getSuccessActionStatus() {
                return successActionStatus;
            }
        }
    }
}
