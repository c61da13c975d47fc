CREATE TABLE SEARCH_HISTORY (
    _id INTEGER PRIMARY KEY,
    query TEXT,
    did INTEGER,
    update_date INTEGER
)
