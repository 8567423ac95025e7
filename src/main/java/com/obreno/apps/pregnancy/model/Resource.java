/*
 * Keeps a static list of resource entries loaded once from a plist array. Each entry has a title,
 * detail, URL, event and a type parsed from text, and the URL is rewritten for the RESOURCE type.
 */
package com.obreno.apps.pregnancy.model;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dd.plist.PropertyListParser;
import com.obreno.apps.pregnancy.format.FieldReader;

import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import org.apache.commons.io.IOUtils;

public class Resource implements Serializable
{
    public enum ResourceType {
        NONE,
        PDF,
        RESOURCE,
        WEBVIEW
    }

    /**
     * Filled by loadResources and returned as is by getResources.
     */
    private static List<Resource> resources = new ArrayList<>();


    private String title;
    private String detail;
    private String url;
    private String event;
    private ResourceType type;


    private Resource(final FieldReader reader) {

        type =      parseType(reader.getText("type"));
        title =     reader.getText("title");
        detail =    reader.getText("detail");

        // For example "birth-plan" becomes "birth_plan". replaceAll takes a regex, but a lone
        // hyphen is literal there.
        if (type == ResourceType.RESOURCE) {
            // Hyphens in resource names are replaced with underscores
            url =  reader.getText("URL").replaceAll("-", "_");
        } else {
            url =       reader.getText("URL");
        }

        event =     reader.getText("event");
    }

    public static void loadResources(InputStream xmlInputStream) {

        // Parses only while the list is empty. Nothing in this class clears it.
        if (resources.size() > 0) return;

        try {
            // The root must be an array of dictionaries. A failure is rethrown unchecked, and
            // entries added before it stay in the list.
            final NSArray array = (NSArray) PropertyListParser.parse(IOUtils.toByteArray(xmlInputStream));

            for (NSObject node : array.getArray()) {

                NSDictionary plistDict = (NSDictionary) node;
                FieldReader reader = new FieldReader(plistDict);

                final Resource resource = new Resource(reader);

                resources.add(resource);
            }

        } catch (Exception ex) {
            throw new RuntimeException("Failed to parse plistData", ex);
        }
    }

    private ResourceType parseType(String typeStr) {

        // Matching is case-sensitive, so "PDF" or any other unlisted text becomes NONE.
        switch (typeStr) {
            case "none" :   return ResourceType.NONE;
            case "pdf" : return ResourceType.PDF;
            case "resource" : return ResourceType.RESOURCE;
            case "webview" : return ResourceType.WEBVIEW;
            default:        return ResourceType.NONE;
        }
    }

    public static List<Resource> getResources() {
        return resources;
    }

    public String getDetail() {
        return detail;
    }

    public String getEvent() {
        return event;
    }

    public String getTitle() {
        return title;
    }

    public ResourceType getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }
}
