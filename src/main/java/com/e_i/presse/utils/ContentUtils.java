/*
 * Classifies editorial content by format and extracts ad-targeting keyword and section values from
 * relative URLs. getContentFormat maps a VIDEO or GALLERY type directly, and otherwise scans the
 * main keyword and then the other keywords against fixed format URL lists. The two URL extractors
 * share the same cleanup: they cut off any '+' suffix and one trailing slash, then split on '/'.
 * When nothing usable is found, they fall back to ApplicationData.getGoogleDfpDefaultKeyword or
 * getGoogleDfpDefaultSection. The section predicates compare a name against three fixed section
 * names.
 */
package com.e_i.presse.utils;

import com.e_i.presse.ApplicationData;
import com.e_i.presse.businessmodel.editorial.Keyword;
import com.e_i.presse.businessmodel.editorial.content.ContentLight;
import com.e_i.presse.core.utils.StringUtils;
import com.e_i.presse.repository.portal.items.ContentItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class ContentUtils {

    private static final String FORWARD_SLASH = "/";
    private static final String INTEREST_ZONE_MARKER = "+";
    /**
     * String.split takes a regex, where a bare '+' is a quantifier, so the split needs the escaped
     * form while contains uses the plain marker.
     */
    private static final String INTEREST_ZONE_MARKER_REGEX = "\\+";
    // Keyword relative urls identifying each content format.
    private static final List<String> videoFormatKeyWords = Arrays.asList("/format/video", "/format/video-live");
    private static final List<String> imageFormatKeyWords = Arrays.asList("/format/galerie-loisirs", "/format/galerie-media", "/format/galerie-photo", "/format/galerie-sports");
    private static final List<String> podcastFormatKeyWords = Collections.singletonList("/format/podcast");
    private static final List<String> factCheckingFormatKeyWords = Collections.singletonList("/format/desinfox");
    private static final List<String> infographyFormatKeyWords = Arrays.asList("/format/infographie", "/format/infographies", "/format/data");
    private static final List<String> longFormatKeyWords = Collections.singletonList("/format/long-format");

    /**
     * Section names are compared with equals, so matching is exact and case-sensitive.
     */
    private static final String BRAND_CONTENT_SECTION = "brand-content";
    private static final String EVENT_SECTION = "evenements";
    private static final String EXPERT_STATEMENT_SECTION = "paroles-d-experts";

    /**
     * Gets the content format from the content type, or else from its keywords.
     *
     * @param content the content to inspect
     * @return the matching format, or null if none matches
     */
    public static ContentItem.ContentFormat getContentFormat(ContentLight content) {
        // The type is checked first, so a VIDEO or GALLERY type wins over any format keyword; a
        // null type would make the enum switch throw NullPointerException.
        switch (content.getType()) {
            case VIDEO:
                return ContentItem.ContentFormat.VIDEO;

            case GALLERY:
                return ContentItem.ContentFormat.GALLERY;

            default:
                List<Keyword> keywordList = new ArrayList<>();
                // The main keyword goes first, so it is tested before the others; it must be
                // non-null because getRelativeUrl is called on every entry.
                keywordList.add(content.getMainKeyword());

                if (content.getKeywords() != null) {
                    keywordList.addAll(content.getKeywords());
                }

                // The first keyword that matches any list decides the result, so [/format/podcast,
                // /format/video] yields PODCAST; for a single keyword the lists are tried in the
                // order video, gallery, podcast, fact-checking, long format, infography.
                for (Keyword keyword : keywordList) {
                    if (videoFormatKeyWords.contains(keyword.getRelativeUrl())) {
                        return ContentItem.ContentFormat.VIDEO;
                    } else if (imageFormatKeyWords.contains(keyword.getRelativeUrl())) {
                        return ContentItem.ContentFormat.GALLERY;
                    } else if (podcastFormatKeyWords.contains(keyword.getRelativeUrl())) {
                        return ContentItem.ContentFormat.PODCAST;
                    } else if (factCheckingFormatKeyWords.contains(keyword.getRelativeUrl())) {
                        return ContentItem.ContentFormat.DESINFOX;
                    } else if (longFormatKeyWords.contains(keyword.getRelativeUrl())) {
                        return ContentItem.ContentFormat.LONG_FORMAT;
                    } else if (infographyFormatKeyWords.contains(keyword.getRelativeUrl())) {
                        return ContentItem.ContentFormat.INFOGRAPHY;
                    }
                }
        }
        // Reached for other types when no keyword matches any format list.
        return null;
    }

    /**
     * Returns the last path segment; e.g. "/sport/football/+zone" becomes "/sport/football/" then
     * "/sport/football", splits to ["", "sport", "football"] and gives "football".
     */
    public static String getKeywordFromRelativeUrl(String relativeUrl) {
        String mainKeyword = "";
        if (!StringUtils.isEmpty(relativeUrl)) {
            String sanitizedUrl = removeInterestZone(relativeUrl);
            sanitizedUrl = removeTrailingSlashed(sanitizedUrl);
            String[] splittedUrl = sanitizedUrl.split("/");

            // "/" survives the trailing-slash step and splits to an empty array, since split drops
            // trailing empty strings, so the default keyword is used.
            if (splittedUrl.length > 0) {
                mainKeyword = splittedUrl[splittedUrl.length - 1];
            }
        }

        // Also catches a cleaned URL that is empty, e.g. "+x" cuts to "", splits to [""] and falls
        // back to the default.
        if (StringUtils.isEmpty(mainKeyword)) {
            mainKeyword = ApplicationData.getGoogleDfpDefaultKeyword();
        }

        return mainKeyword;
    }

    /**
     * Returns the first segment after a leading slash: "/sport/football/" splits to ["", "sport",
     * "football"] and gives "sport"; without a leading slash, "sport/football" gives "football".
     */
    public static String getSectionFromRelativeUrl(String relativeUrl) {
        String section = "";
        if (!StringUtils.isEmpty(relativeUrl)) {
            String sanitizedUrl = removeInterestZone(relativeUrl);
            sanitizedUrl = removeTrailingSlashed(sanitizedUrl);
            String[] splittedUrl = sanitizedUrl.split(FORWARD_SLASH);

            // "/sport" splits to ["", "sport"], length 2, and gives "sport"; "/" splits to an
            // empty array and takes the default.
            if (splittedUrl.length > 1) {
                section = splittedUrl[1]; // Index 1 is the first path segment after the leading slash.
            }
        }

        if (StringUtils.isEmpty(section)) {
            section = ApplicationData.getGoogleDfpDefaultSection();
        }

        return section;
    }

    private static boolean isBrandContent(String section) {
        return section != null && !StringUtils.isEmpty(section) && section.equals(BRAND_CONTENT_SECTION);
    }

    /**
     * True only when the section exactly equals one of the brand-content, events or
     * experts-statement names; null or empty gives false.
     */
    public static boolean isBrandContentEventOrExpertStatement(String section) {
        return section != null && !StringUtils.isEmpty(section) && (isBrandContent(section) || isEvent(section) || isExpertsStatement(section));
    }

    private static boolean isEvent(String section) {
        return section != null && !StringUtils.isEmpty(section) && section.equals(EVENT_SECTION);
    }

    private static boolean isExpertsStatement(String section) {
        return section != null && !StringUtils.isEmpty(section) && section.equals(EXPERT_STATEMENT_SECTION);
    }

    /**
     * Keeps only the text before the first '+', e.g. "/a/b+c" becomes "/a/b"; a URL without '+' is
     * returned as is.
     */
    private static String removeInterestZone(String url) {
        if (url.contains(INTEREST_ZONE_MARKER)) {
            String[] splittedUrl = url.split(INTEREST_ZONE_MARKER_REGEX);
            return splittedUrl[0];
        }
        return url;
    }

    /**
     * Removes the slash at the end of the URL.
     */
    private static String removeTrailingSlashed(String url) {
        // The length check leaves a lone "/" unchanged, and only one slash is removed, so "/a//"
        // becomes "/a/".
        if (!StringUtils.isEmpty(url) && url.length() > 1 && url.charAt(url.length() - 1) == '/') {
            return url.substring(0, url.length() - 1);
        }
        return url;
    }
}
