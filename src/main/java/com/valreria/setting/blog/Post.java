/*
 * Holds one blog post as loaded from the h_post table or parsed from JSON. BlogDao fills the
 * constructor fields from columns, then sets categoryNames, link and customFields directly.
 * savePosts reads them back through the getters and writes termIds into h_post_cat. Static helpers
 * format post dates and turn a single JSON post into a Post through ResponseParser.
 */
package com.valreria.setting.blog;

import android.content.Context;

import com.valreria.setting.api.DateFormatter;
import com.valreria.setting.api.ResponseParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Post {
    public int id;
    public String author;
    public String title;
    public String date;
    public String content;
    public int commentCount;
    public String commentStatus;
    public String pic;
    /**
     * Filled by BlogDao.queryPosts from the h_post_cat join on h_cats; neither constructor sets
     * it.
     */
    public List<String> categoryNames;
    /**
     * Category ids that BlogDao.savePostCategories writes for this post; it starts empty, so
     * saving a post with no terms clears its h_post_cat rows.
     */
    public List<Integer> termIds = new ArrayList<>();
    public String link;
    /**
     * Stored in the post_cf column; getCategories parses terms out of this string.
     */
    public String customFields;
    public JSONObject extras;

    public String getCustomFields() {
        return customFields;
    }

    public String getLink() {
        return link;
    }


    /**
     * @Parameters id is postId,
     * author is Postauthor,
     * date is PostDate,
     * content is PostContent,
     * title is PostTitle,
     * commentCount is comment count,
     * commentStatus is comment status
     * **/
    public Post(int id, String author, String date, String content, String title, int commentCount, String commentStatus, String pic)
    {
        this.id = id;
        this.author = author;
        this.date = date;
        this.content = content;
        this.title = title;
        this.commentCount = commentCount;
        this.commentStatus = commentStatus;
        this.pic = pic;
    }


    public Post()
    {
        this.id= id;
        this.author = author;
        this.date = date;
        this.content = content;
        this.title = title;
        this.commentCount = commentCount;
        this.commentStatus = commentStatus;
        this.pic = pic;
    }

    public int getId() {
        return id;
    }
    public String getAuthor() {
        return author;
    }
    public String getDate() {
        return date;
    }
    public String getContent() {
        return content;
    }
    public String getTitle() { return title; }
    public int getCommentCount() { return commentCount; }
    public String getCommentStatus() { return commentStatus;
    }

    public String getPic() {
        return pic;
    }

    public List<Term> getCategories() {
        List<Term> list = new ArrayList<Term>();
        try {
            // On JSONException the exception is printed and the empty list created above is
            // returned.
            list = ResponseParser.parseLabelValues(customFields);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * The pattern uses 24-hour "HH"; an unparseable string falls back to the current time
     * instead of failing.
     */
    public static String  formatDate(String fecha) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date Cdate = new Date();
        try {
            Cdate = formatter.parse(fecha);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(Cdate.getTime());
        return DateFormatter.format(Cdate);
    }

    public static Post fromJson(Context context, JSONObject postJ) {
        List<Post> posts = new ArrayList<Post>();
        try {
            JSONArray postsJ = new JSONArray();

            JSONObject itemssJ = new JSONObject();
            // Wraps the single object as {"posts":[postJ]} so the list parser can read it.
            postsJ.put(postJ);
            itemssJ.put("posts", postsJ);
            posts = ResponseParser.parsePosts(context, itemssJ.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Null when parsing failed or yielded no post; otherwise the first parsed post.
        return posts.size()>0? posts.get(0):null ;
    }


    /**
     * A name and slug pair, the item type that getCategories returns.
     */
    public static class Term {
        public String name;
        public String slug;
        public Term(String name, String slug) {
            this.name = name;
            this.slug = slug;
        }
        public Term() {
        }
    }
}
