package com.dorrizo.usercontext.content.conversion;

import com.dorrizo.usercontext.protocol.ContentDescriptor;
import com.zalsavo.faar.protocol.content.ContentAttributes;

import java.util.HashMap;

/**
 * Converts the REST protocol's content descriptors into the user-context API's.
 */
public final class ContentDescriptorConverter {

    private ContentDescriptorConverter() {
    }

    public static ContentDescriptor convert(final com.zalsavo.faar.protocol.content.ContentDescriptor source) {
        final ContentDescriptor descriptor = new ContentDescriptor();
        descriptor.setUuid(source.getUuid());
        descriptor.setCampaignId(source.getCampaignId());
        descriptor.setTitle(source.getTitle());
        descriptor.setDescription(source.getDescription());
        descriptor.setExpires(source.getExpires());
        final ContentAttributes attributes = source.getContentAttributes();
        if (attributes != null && attributes.getAttributes() != null) {
            descriptor.setAttributes(new HashMap<String, String>(attributes.getAttributes()));
        }
        return descriptor;
    }
}
