CREATE TABLE first (_id INTEGER PRIMARY KEY, name TEXT);
CREATE TABLE second (_id INTEGER PRIMARY KEY,
    value TEXT);
INSERT INTO first (name) VALUES ('one');
