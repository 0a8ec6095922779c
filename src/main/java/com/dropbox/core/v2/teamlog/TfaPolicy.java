/*
 * Maps two-factor policy values to and from their JSON string tags, with OTHER absorbing any tag
 * it does not recognize. The nested serializer always writes a constant as a bare string. It reads
 * either a bare string or an object carrying a ".tag" field, so both forms decode to the same
 * constant.
 */
package com.dropbox.core.v2.teamlog;

import com.dropbox.core.stone.UnionSerializer;
import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

/**
 * Two factor authentication policy.
 */
public enum TfaPolicy {
    ALLOW_DISABLE,
    STICKY_ENABLE,
    OTHER; // Catch-all used for unknown tag values returned by the Dropbox
           // servers.

    static class Serializer extends UnionSerializer<TfaPolicy>
    {
        public static final Serializer INSTANCE = new Serializer();

        /**
         * OTHER and any unmatched constant fall to "other", so an unknown tag that was read as
         * OTHER is written back as "other" rather than its original text.
         */
        public void serialize(TfaPolicy value, JsonGenerator g)
            throws IOException, JsonGenerationException {
            switch (value) {
                case ALLOW_DISABLE:
                    g.writeString("allow_disable");
                    break;
                case STICKY_ENABLE:
                    g.writeString("sticky_enable");
                    break;
                default:
                    g.writeString("other");
                    break;
            }
        }

        public TfaPolicy deserialize(JsonParser p)
            throws IOException, JsonParseException {
            boolean collapsed;
            String tag;
            // A bare string token is the collapsed form; the parser is advanced past it here
            // because there is no enclosing object to close.
            if( p.getCurrentToken() == JsonToken.VALUE_STRING ) {
                collapsed = true;
                tag = getStringValue(p);
                p.nextToken();
            } else {
                collapsed = false;
                expectStartObject(p);
                tag = readTag(p);
            }
            // A missing tag is rejected outright rather than mapped to OTHER.
            if (tag == null) {
                throw new JsonParseException(p,"Required field missing: .tag");
            }
            TfaPolicy value;
            if ("allow_disable".equals(tag)) {
                value = TfaPolicy.ALLOW_DISABLE;
            } else if ("sticky_enable".equals(tag)) {
                value = TfaPolicy.STICKY_ENABLE;
            } else {
                value = TfaPolicy.OTHER;
            }
            // In object form, leftover fields are skipped and the closing brace is consumed, so
            // the parser ends just past this value.
            if( ! collapsed ) {
                skipFields(p);
                expectEndObject(p);
            }
            return value;
        }
    }
}
