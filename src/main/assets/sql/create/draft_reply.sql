CREATE TABLE DRAFT_REPLY (
    _id INTEGER PRIMARY KEY,
    qid INTEGER,
    aid INTEGER,
    content TEXT,
    created INTEGER
)
