/*
 * Maps the optional Location, Bucket, Key and ETag attributes of a PostResponse XML element
 * through Simple XML; strict=false ignores anything else present.
 */
package io.almetec.android.home3d.main.model;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name = "PostResponse", strict = false) public class  XmlResponseModel {
    @Attribute(name = "Location", required = false)
    String location;
    @Attribute(name = "Bucket", required = false)
    String bucket;
    @Attribute(name = "Key", required = false)
    String key;
    @Attribute(name = "ETag", required = false)
    String eTag;
}
