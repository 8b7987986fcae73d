-- The bundled dictionary: sqlite3 src/main/assets/jpdic.sqlite < src/main/sql/jpdic.sql
-- A missing meaning is NULL: the search type filters leave such words out.
CREATE TABLE kotoba (kanji TEXT, yomikata TEXT, thai TEXT, english TEXT, word_type TEXT, romanji TEXT);
CREATE TABLE note (kotoba_id INTEGER, note_text TEXT);
CREATE TABLE history (kotoba_id INTEGER);

INSERT INTO kotoba VALUES
    ('猫', 'ねこ', 'แมว', 'cat', 'n', 'neko'),
    ('子猫', 'こねこ', 'ลูกแมว', NULL, 'n', 'koneko'),
    ('猫舌', 'ねこじた', NULL, 'sensitivity to hot food', 'n', 'nekojita'),
    ('犬', 'いぬ', 'สุนัข', 'dog', 'n', 'inu'),
    ('水', 'みず', 'น้ำ', 'water', 'n', 'mizu'),
    ('本', 'ほん', 'หนังสือ', 'book', 'n', 'hon'),
    ('日本', 'にほん', 'ประเทศญี่ปุ่น', 'Japan', 'n', 'nihon'),
    ('学校', 'がっこう', 'โรงเรียน', 'school', 'n', 'gakkou'),
    ('先生', 'せんせい', 'ครู', 'teacher', 'n', 'sensei'),
    ('友達', 'ともだち', 'เพื่อน', NULL, 'n', 'tomodachi'),
    ('食べる', 'たべる', 'กิน', 'to eat', 'v', 'taberu'),
    ('飲む', 'のむ', 'ดื่ม', 'to drink', 'v', 'nomu'),
    ('大きい', 'おおきい', 'ใหญ่', 'big', 'adj', 'ookii'),
    ('小さい', 'ちいさい', 'เล็ก', 'small', 'adj', 'chiisai');

INSERT INTO note VALUES
    (3, 'Literally "cat tongue".'),
    (9, 'Also said to doctors, lawyers and other masters of a field.');
