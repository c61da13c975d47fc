CREATE TABLE INTEREST (
    _id INTEGER PRIMARY KEY,
    label TEXT,
    query TEXT,
    did INTEGER,
    removable INTEGER,
    type INTEGER,
    weight INTEGER,
    added_by_installed_package INTEGER,
    del_flag INTEGER,
    update_date INTEGER
)
