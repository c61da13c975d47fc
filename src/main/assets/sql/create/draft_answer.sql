CREATE TABLE DRAFT_ANSWER (
    _id INTEGER PRIMARY KEY,
    qid INTEGER,
    content TEXT,
    created INTEGER
)
