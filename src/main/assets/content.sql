-- content.db (ContentDbInstaller, ProductStore): build with `sqlite3 content.db < content.sql`
CREATE TABLE h_product (pid INTEGER PRIMARY KEY, pjson TEXT);
CREATE TABLE h_woocats (id_inc INTEGER PRIMARY KEY AUTOINCREMENT, id_ INTEGER, name TEXT, slug TEXT,
  parent INTEGER, description TEXT, display TEXT, image TEXT, count INTEGER);
