/*
 * Converts post HTML into plain-text excerpts, thumbnail URLs and gallery image lists with Jsoup.
 * It also wraps an HTML body in a complete page whose CSS loads a font from the app's asset
 * folder. buildPostHtml goes through extractExcerpt, which either cuts at the first more marker or
 * strips the whole post and truncates it to a word limit. getThumbnail and extractGalleryImages
 * both pass the image sources they find through encodeUrl.
 */
package com.mivanix.Api;

import android.net.Uri;

import com.valreria.setting.blog.Post;
import com.valreria.setting.coustom.LocaleHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;

public class HtmlUtils {

    /**
     * With the marker, only the text before its first occurrence is kept, and it is not
     * word-limited; without the marker, the whole post is stripped and cut by truncateWords. A
     * null html throws NullPointerException.
     */
    private static String extractExcerpt(String html) {
        String excerpt;
        if (html.contains("<!--more-->")) {
            excerpt = html.substring(0, html.indexOf("<!--more-->"));
            excerpt = stripHtml(excerpt);
        } else {
            excerpt = stripHtml(html);
            excerpt = truncateWords(excerpt);
        }
        return excerpt;
    }

    /** Strip html tags */
    public static String stripHtml(String html) {
        return Jsoup.parse(html).text();
    }

    /** Limits excerpt to avoid very long plain text */
    public static String truncateWords(String instr) {
        String myStr = "";
        String[] words = instr.split(" ");
        for (int k = 0; k < words.length; k++) {
            myStr += words[k] + " ";
            if (k == 20) {
                myStr += "...";
                break;
            }
        }
        return myStr;
    }

    /** Get all images urls from html gallery */
    public static List<String> extractGalleryImages(String html) {
        List<String> imgList = new ArrayList<String>();
        Iterator<Element> divs = Jsoup.parse(html).getElementsByClass("gallery").iterator();
        while (divs.hasNext()) {
            // Only img tags nested inside elements with class "gallery" are collected, in document
            // order. absUrl resolves src against the document's base URI and returns an empty
            // string for a source it cannot make absolute.
            for (Element img : divs.next().getElementsByTag("img")) {
                String src = img.absUrl("src");
                imgList.add(encodeUrl(src));
            }
        }
        return imgList;
    }

    /** Encode image url */
    public static String encodeUrl(String url){
        // Characters in this set are left as they are and all others are percent-encoded; because
        // '%' is in the set, an already encoded URL is not encoded twice.
        String allowed = "@#&=*+-_.,:!?()/~'%";
        return Uri.encode(url, allowed);
    }

    /** Build html data with given parameters */
    public static String buildPage(String fontName, String htmlBody, String fontSize){
        // fontName becomes a file path under the asset font folder, and fontSize is inserted
        // verbatim, so the caller supplies a complete CSS value; direction is always right-to-left
        // here.
        String html = "<html> \n" +
                "<head> \n" +
                "<style type=\"text/css\"> \n" +
                "@font-face {" +
                "font-family: MyFont;" +
                "src: url('file:///android_asset/font/" + fontName + "');" +
                "} \n" +
                "body { \n" +
                "font-family: MyFont; \n" +
                "font-size: " + fontSize + "; \n" +
                "direction: rtl; \n" +
                "padding-right: 5; \n" +
                "padding-left: 5; \n" +
                "width:100%; \n" +
                "background-color: white;\n" +
                "} \n" +
                "*{ \n" +
                "margin-left: 0; \n" +
                "margin-right: 0; \n" +
                "max-width: 98%; \n" +
                "height: auto; \n" +
                "} \n" +
                "</style> \n" +
                "</head> \n" +
                "<body> \n" +
                htmlBody +
                "</body> \n" +
                "</html> \n";
        return html;
    }
    /** Build html data with given parameters */
    public static String buildDirectionPage(int direction, String fontName, String htmlBody, String fontSize){
        // Left-to-right is chosen only when direction equals LocaleHelper.LAYOUT_DIRECTION_LTR,
        // and any other value gives right-to-left. Compared with buildPage, padding is zero,
        // margins are 2 and max-width is 99%.
        String html = "<html> \n" +
                "<head> \n" +
                "<style type=\"text/css\"> \n" +
                "@font-face {" +
                "font-family: MyFont;" +
                "src: url('file:///android_asset/font/" + fontName + "');" +
                "} \n" +
                "body { \n" +
                "font-family: MyFont; \n" +
                "font-size: " + fontSize + "; \n" +
                "direction: " + (direction == LocaleHelper.LAYOUT_DIRECTION_LTR ? "ltr" : "rtl") + ";\n" +
                "padding-right: 0; \n" +
                "padding-left: 0; \n" +
                "width:100%; \n" +
                "background-color: white;\n" +
                "} \n" +
                "*{ \n" +
                "margin-left: 2; \n" +
                "margin-right: 2; \n" +
                "max-width: 99%; \n" +
                "height: auto; \n" +
                "} \n" +
                "</style> \n" +
                "</head> \n" +
                "<body> \n" +
                htmlBody +
                "</body> \n" +
                "</html> \n";
        return html;
    }

    public static String buildPostHtml(Post post) {
        // The excerpt is already plain text; passing it through stripHtml again parses it once
        // more, so the result is plain text, not HTML.
        String excerpt = extractExcerpt(post.getContent());
        return stripHtml(excerpt);
    }

    /** Returns the post's picture, or the first image of its content
     * when no picture is set */
    public static String getThumbnail(Post post) {
        String imgUrl;
        // getPic must not return null, since equals is called on it.
        if (!post.getPic().equals("")) {
            imgUrl = post.getPic();
        } else {
            Element el = Jsoup.parse(post.getContent()).select("img").first();
            // When the content has no img, getPic is returned, which is the empty string on this
            // branch. The src is encoded but, unlike in the gallery lookup, not resolved to an
            // absolute URL.
            imgUrl = el == null ? post.getPic() : encodeUrl(el.attr("src"));
        }
        return imgUrl;
    }
}
