-- blog.db (blog.DatabaseHelper, BlogDao): build with `sqlite3 blog.db < blog.sql`
CREATE TABLE h_cats (term_id INTEGER, name TEXT, parent INTEGER, count INTEGER, description TEXT);
CREATE TABLE h_post (post_id INTEGER, post_author TEXT, post_date TEXT, post_content TEXT, post_title TEXT,
  comment_count INTEGER, comment_status TEXT, post_pic TEXT, post_link TEXT, post_cf TEXT);
CREATE TABLE h_post_cat (post_id INTEGER, term_taxonomy_id INTEGER);
CREATE TABLE h_appost (post_id INTEGER, post_author TEXT, post_date TEXT, post_content TEXT, post_title TEXT,
  comment_count INTEGER, comment_status TEXT, post_pic TEXT, post_order INTEGER, menu INTEGER, Type INTEGER,
  Metadata TEXT, icon TEXT);
