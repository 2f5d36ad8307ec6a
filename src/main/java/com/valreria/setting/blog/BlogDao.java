package com.valreria.setting.blog;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class BlogDao {

    DatabaseHelper helper;
    SQLiteDatabase database;
    Context context;

    /**
     * @param context of type Context, the DatabaseHelper object is created by this context
     *
     */
    public BlogDao(Context context) {
        helper = new DatabaseHelper(context);
        this.context = context;
    }

    /**
     * open() is used to open blog database from device databasePath
     *
     */
    public void open() {
        try {
            helper.ensureDatabase();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Relies on ensureDatabase having set DatabaseHelper.databasePath; if the copy fails,
        // ensureDatabase throws an Error and this line is never reached.
        database = SQLiteDatabase.openDatabase(DatabaseHelper.databasePath +DatabaseHelper.databaseName,null,SQLiteDatabase.OPEN_READWRITE);
    }

    /**
     * close() is used to close blog database
     *
     */
    public void close() {
        database.close();
    }

    /**
     * queryAppPosts() is used to query blog database 'h_appost' table
     * @return a list of AppPost item in blog database
     */
    public List<AppPost> queryAppPosts(String where) {

        String[] columns = {
                "post_id",
                "post_author",
                "post_date",
                "post_content",
                "post_title",
                "comment_count",
                "comment_status",
                "post_pic",
                "post_order",
                "menu",
                "Type",
                "Metadata",
                "icon"
        };

        List<AppPost> postList = new ArrayList<AppPost>();
        Cursor cursor = database.query("h_appost", columns, where , null,null, null, "post_order");

            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                // Column indexes follow the columns array order above, so both must change
                // together.
                postList.add(new AppPost(cursor.getInt(0),cursor.getString(1),cursor.getString(2),cursor.getString(3),
                        cursor.getString(4),cursor.getInt(5),cursor.getString(6),cursor.getString(7),
                        cursor.getInt(8),cursor.getInt(9),cursor.getInt(10),cursor.getString(11),cursor.getString(12)));
                cursor.moveToNext();
            }
            cursor.close();

        return postList;
    }

    /**
     * hasChildren() is used to check if a category has childs in blog database
     * @return true if category has a child else false
     */
    public boolean hasChildren(int id){
        String[] columns = {
                "term_id",
                "name",
                "parent",
                "count",
                "description"
        };

        // True when at least one h_cats row has this id as parent; the cursor is closed before returning.
        String where = "parent=" + id;

        Cursor cursor = database.query ("h_cats", columns, where, null, null, null, null);
        cursor.moveToFirst();
        boolean hasChild = !cursor.isAfterLast();
        cursor.close();
        return  hasChild;

    }

    /**
     * getChildCategories() is used to get a list of subCategories(childs) a category has in blog database
     * @return a list of category childs
     */
    public List<Category> getChildCategories(int id) {

        String[] columns = {
                "term_id",
                "name",
                "parent",
                "count",
                "description"
        };
        List<Category> categoryList = new ArrayList<Category>();
        // The id is quoted here but not in hasChildren; SQLite's type affinity lets both match an
        // integer parent column.
        String where = "parent='" + id +"'";
        Cursor cursor = database.query("h_cats", columns, where, null, null, null, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            categoryList.add(new Category(cursor.getInt(0), cursor.getString(1), cursor.getInt(2), cursor.getInt(3), cursor.getString(4)));
            cursor.moveToNext();
        }
        cursor.close();
        return  categoryList;
    }

    /**
     * queryCategories() is used to query blog database 'h_cats' table
     * @return a list of categories in blog database
     */
    public List<Category> queryCategories(String where) {
        String[] columns = {
                "term_id",
                "name",
                "parent",
                "count",
                "description"
        };
        List<Category> categoryList = new ArrayList<Category>();
        // Results are sorted by name.
        Cursor cursor = database.query("h_cats", columns, where, null, null, null, "name");
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                categoryList.add(new Category(cursor.getInt(0), cursor.getString(1), cursor.getInt(2), cursor.getInt(3), cursor.getString(4)));
                cursor.moveToNext();
            }
            cursor.close();
        return  categoryList;
    }

    /**
     * saveCategories() is used to save a list of category to blog database 'h_cats' table
     *
     */
    public void saveCategories(List<Category> categories) {
        // An empty where clause deletes every row, so the table is fully replaced by the given
        // list.
        database.delete("h_cats","", null);
        // One ContentValues is reused; every key is overwritten on each pass, so no value from the
        // previous row remains.
        ContentValues row = new ContentValues();
        for (int i = 0; i < categories.size(); i++) {
            row.put("term_id", categories.get(i).getId());
            row.put("name", categories.get(i).getName());
            row.put("parent", categories.get(i).getParentId());
            row.put("count", categories.get(i).getCount());
            row.put("description", categories.get(i).getDescription());
            database.insert("h_cats", null, row);
        }
    }

    /**
     * getCategoryNames() is used to query blog database 'h_post_cat' table to get categories names of a post
     * @param postId the id of post to get its categories names
     * @return a list of category names
     */
    public List<String> getCategoryNames(int postId) {
        List<String> categoryList = new ArrayList<String>();
        // Joins post-category links to category rows; a post with no links gives an empty list.
        String query = "select h_cats.[name] from h_post_cat\n" +
                "join h_cats on (h_post_cat.[term_taxonomy_id]=h_cats.[term_id])\n" +
                "where post_id ="+Integer.toString(postId);
        Cursor cursor = database.rawQuery(query ,null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            String value = cursor.getString(0);
            categoryList.add(value);
            cursor.moveToNext();
        }
        cursor.close();
        return categoryList;
    }

    /**
     * savePostCategories() is used to save the category ids and postIds to blog database 'h_post_cat' table
     *
     */
    public void savePostCategories(List<Integer> ids, int postId) {
        // Existing links for the post are removed first, so the given ids become its complete set;
        // an empty list leaves none.
        database.delete("h_post_cat", "post_id="+String.valueOf(postId),null);
        ContentValues row = new ContentValues();
        for (int i = 0; i < ids.size(); i++) {
            row.put("post_id", postId);
            row.put("term_taxonomy_id", ids.get(i));
            database.insert("h_post_cat", null, row);
        }
    }

    /**
     * queryPosts() is used to query blog database 'h_post' table
     * @return a list of posts in blog database
     */
    public List<Post> queryPosts(String where) {

        String[] columns = {
                "post_id",
                "post_author",
                "post_date",
                "post_content",
                "post_title",
                "comment_count",
                "comment_status",
                "post_pic",
                "post_link",
                "post_cf"
        };
        List<Post> postList = new ArrayList<Post>();
        // Newest ids first, ordered by post_id descending.
        Cursor cursor = database.query("h_post", columns,where, null,
                null, null, "post_id desc");
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                Post post = new Post(cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor.getString(3),
                        cursor.getString(4), cursor.getInt(5), cursor.getString(6), cursor.getString(7));

                // Runs one extra query per post to fill its category names.
                post.categoryNames = getCategoryNames(post.getId());

                post.link = cursor.getString(8);
                post.customFields = cursor.getString(9);
                postList.add(post);
                cursor.moveToNext();
            }
            cursor.close();
        return postList;
    }

    /**
     * savePosts() is used to save posts to blog database 'h_post' table
     *
     */
    public void savePosts(List<Post> posts) {
        ContentValues row = new ContentValues();
        for (int i = 0; i < posts.size(); i++) {
            row.put("post_id", posts.get(i).getId());
            row.put("post_author", posts.get(i).getAuthor());
            row.put("post_date", posts.get(i).getDate());
            row.put("post_content", posts.get(i).getContent());
            row.put("post_title", posts.get(i).getTitle());
            row.put("comment_count", posts.get(i).getCommentCount());
            row.put("comment_status", posts.get(i).getCommentStatus());
            row.put("post_pic", posts.get(i).getPic());
            row.put("post_link", posts.get(i).getLink());
            row.put("post_cf", posts.get(i).getCustomFields());

            // Delete then insert acts as an upsert keyed on post_id; categories are then rewritten
            // from termIds, which defaults to an empty list.
            database.delete("h_post", "post_id='" + posts.get(i).getId()+"'",null);
            database.insert("h_post", null, row);
            savePostCategories(posts.get(i).termIds, posts.get(i).getId());

        }
    }
}
