-- database_v1.0.1.db: the question bank that managers/CourseDBHelper copies from assets.
-- build/aapt.sh builds it with: sqlite3 target/assets/database_v1.0.1.db < src/main/sql/database_v1.0.1.sql
--
-- Every course table has the same 16 columns, in this order (CourseDBHelper.getAll/getAllQuestionItems read
-- them by 0-based index of SELECT *, getSome reads "SELECT FieldN FROM <tag>" and moves to a row position):
--   Field1  id, INTEGER PRIMARY KEY (= rowid, so SELECT * and SELECT FieldN list rows in the same order)
--   Field2  question            Field3..Field6  options a..d (four distinct values)
--   Field7  answer "a".."d"     Field8  difficulty "1".."3"  (Integer.parseInt in ClassFragment)
--   Field9  image flag "0" none, "1" question image, "2" explanation image, "3" both (Integer.parseInt)
--   Field10 explanation         Field11 year as text, e.g. "2005" (P_umeExamActivity compares it with equals)
--   Field12 question image drawable name or "-"      Field13 explanation image drawable name or "-"
--   Field14 section "UE" (Use of English) or "GP" (General Paper)
--   Field15 comprehension passage or "-"             Field16 passage group id or "-"
-- Nothing is NULL.
--
-- PUME_* tables: one block of rows per year that SessionPreferenceActivity offers (2005-2012; PUME_ENGPHY
-- 2005-2009). In each year block the UE rows come first, rows 4-6 of the block share one passage (Field15) and
-- one group id (Field16, the year's index 1..8, unique within the table), the rest of the block is GP.
-- ExamActivity (mode P_UmeExam) can draw up to 100 questions of either section: each PUME table has more
-- than 100 GP rows and more than 100 UE rows without a passage, plus at least two passage groups for the
-- UE passage arrangement (first group at questions 1.., second at question 26..).
-- Other tables: 30 rows, Field15/Field16 "-", section "UE" for the English courses and "GP" otherwise.
-- Rows are generated below from a small course list with a recursive CTE; the temp objects are dropped.

PRAGMA user_version = 1;  -- equals CourseDBHelper.DATABASEVERSION: SQLiteOpenHelper neither creates nor upgrades
BEGIN;

CREATE TABLE android_metadata (locale TEXT DEFAULT 'en_US');
INSERT INTO android_metadata VALUES ('en_US');

-- kind: SEM semester course, JAMB, PUME; off: per-course offset that varies numbers and answer letters;
-- ystart/nyears/per/ue: first year, number of years, rows per year, UE rows per year (PUME only);
-- sect: section of the non-PUME tables.
CREATE TEMP TABLE course (tag TEXT PRIMARY KEY, title TEXT, topic TEXT, kind TEXT, off INTEGER,
                          ystart INTEGER, nyears INTEGER, per INTEGER, ue INTEGER, sect TEXT);
INSERT INTO temp.course VALUES
  ('ACC111', 'Introduction to Accounting I', 'double-entry bookkeeping', 'SEM', 0, 0, 1, 30, 0, 'GP'),
  ('ACC121', 'Introduction to Accounting II', 'final accounts', 'SEM', 1, 0, 1, 30, 0, 'GP'),
  ('AEB111', 'Introductory Zoology', 'animal classification', 'SEM', 2, 0, 1, 30, 0, 'GP'),
  ('AEB122', 'Introductory Zoology II', 'invertebrate biology', 'SEM', 3, 0, 1, 30, 0, 'GP'),
  ('BFN122', 'Business Mathematics', 'simple and compound interest', 'SEM', 4, 0, 1, 30, 0, 'GP'),
  ('BUS111', 'Introduction to Business I', 'forms of business ownership', 'SEM', 5, 0, 1, 30, 0, 'GP'),
  ('BUS112', 'Introduction to Quantitative Methods I', 'simple equations', 'SEM', 6, 0, 1, 30, 0, 'GP'),
  ('BUS121', 'Introduction to Business II', 'the business environment', 'SEM', 7, 0, 1, 30, 0, 'GP'),
  ('CED300', 'Centre for Entrepreneurship Development', 'business planning', 'SEM', 8, 0, 1, 30, 0, 'GP'),
  ('CHM111', 'General Chemistry I', 'atomic structure', 'SEM', 9, 0, 1, 30, 0, 'GP'),
  ('CHM113', 'Organic Chemistry I', 'hydrocarbons', 'SEM', 10, 0, 1, 30, 0, 'GP'),
  ('CHM122', 'General Chemistry II', 'chemical equilibrium', 'SEM', 11, 0, 1, 30, 0, 'GP'),
  ('CHM124', 'Organic Chemistry II', 'functional groups', 'SEM', 12, 0, 1, 30, 0, 'GP'),
  ('ECO111', 'Principles of Economics I', 'demand and supply', 'SEM', 13, 0, 1, 30, 0, 'GP'),
  ('ECO121', 'Principles of Economics II', 'national income', 'SEM', 14, 0, 1, 30, 0, 'GP'),
  ('ECO122', 'Economic History of Nigeria', 'the colonial economy', 'SEM', 15, 0, 1, 30, 0, 'GP'),
  ('EDU111', 'History Of Education', 'early education systems', 'SEM', 16, 0, 1, 30, 0, 'GP'),
  ('GST111', 'Use of English', 'sentence structure', 'SEM', 17, 0, 1, 30, 0, 'UE'),
  ('GST112', 'Philosophy and Logic', 'syllogisms', 'SEM', 18, 0, 1, 30, 0, 'GP'),
  ('GST121', 'Peace Studies and Conflict Resolution', 'conflict resolution', 'SEM', 19, 0, 1, 30, 0, 'GP'),
  ('GST122', 'Nigerian Peoples and Culture', 'Nigerian cultures', 'SEM', 20, 0, 1, 30, 0, 'GP'),
  ('GST123', 'History and Philosophy of Science', 'the scientific method', 'SEM', 21, 0, 1, 30, 0, 'GP'),
  ('PBB111', 'Introduction to Plant Biology I', 'plant cells', 'SEM', 22, 0, 1, 30, 0, 'GP'),
  ('PBB122', 'Introduction to Plant Biology II', 'photosynthesis', 'SEM', 23, 0, 1, 30, 0, 'GP'),
  ('PHY111', 'Mechanics, Thermal Physics and Properties of Matter', 'motion and forces', 'SEM', 24, 0, 1, 30, 0, 'GP'),
  ('PHY113', 'Vibrations, Waves and Optics', 'wave motion', 'SEM', 25, 0, 1, 30, 0, 'GP'),
  ('PHY124', 'Electricity and Magnetism', 'electric circuits', 'SEM', 26, 0, 1, 30, 0, 'GP'),
  ('POL111', 'Introduction to Political Science', 'the state and government', 'SEM', 27, 0, 1, 30, 0, 'GP'),
  ('JAMB_CHEMISTRY_BETA', 'Chemistry', 'stoichiometry', 'JAMB', 28, 0, 1, 30, 0, 'GP'),
  ('JAMB_ECONOMICS_BETA', 'Economics', 'price theory', 'JAMB', 29, 0, 1, 30, 0, 'GP'),
  ('JAMB_ENGLISH_BETA', 'Use of English', 'lexis and structure', 'JAMB', 30, 0, 1, 30, 0, 'UE'),
  ('JAMB_GOVT_BETA', 'Government', 'constitutional development', 'JAMB', 31, 0, 1, 30, 0, 'GP'),
  ('JAMB_LITERATURE', 'Literature in English', 'literary devices', 'JAMB', 32, 0, 1, 30, 0, 'GP'),
  ('JAMB_MATHS_BETA', 'Mathematics', 'algebra', 'JAMB', 33, 0, 1, 30, 0, 'GP'),
  ('PUME_ARTLAW', 'Art and Law', 'legal reasoning', 'PUME', 34, 2005, 8, 30, 16, 'GP'),
  ('PUME_ENGPHY', 'Engineering and Physical Sciences', 'applied physics', 'PUME', 35, 2005, 5, 45, 24, 'GP'),
  ('PUME_MEDLIF', 'Medical and Life Sciences', 'human biology', 'PUME', 36, 2005, 8, 30, 16, 'GP'),
  ('PUME_MGTSSC', 'Management and Social Sciences', 'market research', 'PUME', 37, 2005, 8, 30, 16, 'GP');

-- Rows with pictures (the drawables question_diagram and explanation_diagram); all other rows have flag 0
-- and "-" in Field12/Field13. PUME_ENGPHY rows 25 and 26 are the first two GP questions of 2005.
CREATE TEMP TABLE img (tag TEXT, n INTEGER, flag INTEGER, PRIMARY KEY (tag, n));
INSERT INTO temp.img VALUES ('PHY111', 3, 1), ('PHY111', 5, 2), ('PHY111', 8, 3),
                            ('PUME_ENGPHY', 25, 1), ('PUME_ENGPHY', 26, 3);

CREATE TEMP VIEW gen AS
WITH RECURSIVE seq(n) AS (SELECT 1 UNION ALL SELECT n + 1 FROM seq WHERE n < 400),
base AS (
  SELECT c.*, s.n, (s.n - 1) / c.per AS yi, (s.n - 1) % c.per + 1 AS k
  FROM temp.course c JOIN seq s ON s.n <= c.per * c.nyears
),
calc AS (
  SELECT b.*,
    CASE WHEN kind = 'PUME' THEN ystart + yi ELSE 2010 + n % 5 END AS yr,
    CASE WHEN kind <> 'PUME' THEN sect WHEN k <= ue THEN 'UE' ELSE 'GP' END AS section,
    (kind = 'PUME' AND k BETWEEN 4 AND 6) AS inpsg,
    (n * 5 + n / 2 + n / 7 + off) % 4 AS ai,
    10 + (n * 7 + off * 3) % 40 AS x,
    3 + (n * 5 + off) % 17 AS y,
    10 + (yi * 7 + off) % 20 AS p1,
    5 + (yi * 3 + off) % 15 AS p2,
    4 + (yi * 5 + off * 2) % 12 AS p3,
    COALESCE((SELECT i.flag FROM temp.img i WHERE i.tag = b.tag AND i.n = b.n), 0) AS flag
  FROM base b
),
calc2 AS (
  SELECT c.*,
    CASE WHEN inpsg THEN CASE k WHEN 5 THEN p2 ELSE p1 END ELSE x END AS pa,
    CASE WHEN inpsg THEN CASE k WHEN 4 THEN p2 ELSE p3 END ELSE y END AS pb,
    substr('abcd', ai + 1, 1) AS letter
  FROM calc c
),
q AS (SELECT c.*, pa + pb AS ans FROM calc2 c)
SELECT tag,
  n AS Field1,
  CASE
    WHEN kind <> 'PUME' THEN
      tag || ' question ' || n || ': In an exercise on ' || topic || ', a quantity of ' || x
      || ' is increased by ' || y || '. What is the new quantity?'
    WHEN inpsg THEN
      tag || ' ' || yr || ' Use of English question ' || k || ' (Passage ' || (yi + 1)
      || '): According to the passage, how many books arrived on '
      || CASE k WHEN 4 THEN 'Monday and Tuesday' WHEN 5 THEN 'Tuesday and Wednesday' ELSE 'Monday and Wednesday' END
      || ' together?'
    WHEN section = 'UE' THEN
      tag || ' ' || yr || ' Use of English question ' || k
      || ': Choose the option that best completes the sentence: "The class had ' || x || ' pupils before '
      || y || ' more joined, so it now has ___ pupils."'
    ELSE
      tag || ' ' || yr || ' General Paper question ' || (k - ue) || ': A survey on ' || topic || ' counted '
      || x || ' items in one batch and ' || y || ' in another. How many items were counted altogether?'
  END || CASE WHEN flag IN (1, 3) THEN ' Refer to the diagram.' ELSE '' END AS Field2,
  CAST(ans - ai AS TEXT) AS Field3,
  CAST(ans + 1 - ai AS TEXT) AS Field4,
  CAST(ans + 2 - ai AS TEXT) AS Field5,
  CAST(ans + 3 - ai AS TEXT) AS Field6,
  letter AS Field7,
  CAST(1 + n % 3 AS TEXT) AS Field8,
  CAST(flag AS TEXT) AS Field9,
  CASE WHEN inpsg THEN 'The passage gives ' || pa || ' books and ' || pb || ' books for those two days. ' ELSE '' END
    || 'Adding ' || pa || ' and ' || pb || ' gives ' || ans || ', so the answer is option ' || upper(letter) || '.'
    || CASE WHEN flag IN (2, 3) THEN ' The explanation diagram shows the working.' ELSE '' END AS Field10,
  CAST(yr AS TEXT) AS Field11,
  CASE WHEN flag IN (1, 3) THEN 'question_diagram' ELSE '-' END AS Field12,
  CASE WHEN flag IN (2, 3) THEN 'explanation_diagram' ELSE '-' END AS Field13,
  section AS Field14,
  CASE WHEN inpsg THEN
    'Passage ' || (yi + 1) || ' (' || yr || '): On Monday the school library received ' || p1
    || ' new books. On Tuesday another ' || p2 || ' books arrived, and on Wednesday a final delivery of ' || p3
    || ' books came in. The librarian shelved each delivery on the day it arrived and wrote the numbers in the register.'
  ELSE '-' END AS Field15,
  CASE WHEN inpsg THEN CAST(yi + 1 AS TEXT) ELSE '-' END AS Field16
FROM q;

-- One question table per course tag the app uses as a table name.
CREATE TABLE ACC111 (Field1 INTEGER PRIMARY KEY, Field2 TEXT NOT NULL, Field3 TEXT NOT NULL, Field4 TEXT NOT NULL, Field5 TEXT NOT NULL, Field6 TEXT NOT NULL, Field7 TEXT NOT NULL, Field8 TEXT NOT NULL, Field9 TEXT NOT NULL, Field10 TEXT NOT NULL, Field11 TEXT NOT NULL, Field12 TEXT NOT NULL, Field13 TEXT NOT NULL, Field14 TEXT NOT NULL, Field15 TEXT NOT NULL, Field16 TEXT NOT NULL);
INSERT INTO ACC111 SELECT Field1, Field2, Field3, Field4, Field5, Field6, Field7, Field8, Field9, Field10, Field11, Field12, Field13, Field14, Field15, Field16 FROM temp.gen WHERE tag = 'ACC111' ORDER BY Field1;
CREATE TABLE ACC121 (Field1 INTEGER PRIMARY KEY, Field2 TEXT NOT NULL, Field3 TEXT NOT NULL, Field4 TEXT NOT NULL, Field5 TEXT NOT NULL, Field6 TEXT NOT NULL, Field7 TEXT NOT NULL, Field8 TEXT NOT NULL, Field9 TEXT NOT NULL, Field10 TEXT NOT NULL, Field11 TEXT NOT NULL, Field12 TEXT NOT NULL, Field13 TEXT NOT NULL, Field14 TEXT NOT NULL, Field15 TEXT NOT NULL, Field16 TEXT NOT NULL);
INSERT INTO ACC121 SELECT Field1, Field2, Field3, Field4, Field5, Field6, Field7, Field8, Field9, Field10, Field11, Field12, Field13, Field14, Field15, Field16 FROM temp.gen WHERE tag = 'ACC121' ORDER BY Field1;
CREATE TABLE AEB111 (Field1 INTEGER PRIMARY KEY, Field2 TEXT NOT NULL, Field3 TEXT NOT NULL, Field4 TEXT NOT NULL, Field5 TEXT NOT NULL, Field6 TEXT NOT NULL, Field7 TEXT NOT NULL, Field8 TEXT NOT NULL, Field9 TEXT NOT NULL, Field10 TEXT NOT NULL, Field11 TEXT NOT NULL, Field12 TEXT NOT NULL, Field13 TEXT NOT NULL, Field14 TEXT NOT NULL, Field15 TEXT NOT NULL, Field16 TEXT NOT NULL);
INSERT INTO AEB111 SELECT Field1, Field2, Field3, Field4, Field5, Field6, Field7, Field8, Field9, Field10, Field11, Field12, Field13, Field14, Field15, Field16 FROM temp.gen WHERE tag = 'AEB111' ORDER BY Field1;
CREATE TABLE AEB122 (Field1 INTEGER PRIMARY KEY, Field2 TEXT NOT NULL, Field3 TEXT NOT NULL, Field4 TEXT NOT NULL, Field5 TEXT NOT NULL, Field6 TEXT NOT NULL, Field7 TEXT NOT NULL, Field8 TEXT NOT NULL, Field9 TEXT NOT NULL, Field10 TEXT NOT NULL, Field11 TEXT NOT NULL, Field12 TEXT NOT NULL, Field13 TEXT NOT NULL, Field14 TEXT NOT NULL, Field15 TEXT NOT NULL, Field16 TEXT NOT NULL);
INSERT INTO AEB122 SELECT Field1, Field2, Field3, Field4, Field5, Field6, Field7, Field8, Field9, Field10, Field11, Field12, Field13, Field14, Field15, Field16 FROM temp.gen WHERE tag = 'AEB122' ORDER BY Field1;
CREATE TABLE BFN122 (Field1 INTEGER PRIMARY KEY, Field2 TEXT NOT NULL, Field3 TEXT NOT NULL, Field4 TEXT NOT NULL, Field5 TEXT NOT NULL, Field6 TEXT NOT NULL, Field7 TEXT NOT NULL, Field8 TEXT NOT NULL, Field9 TEXT NOT NULL, Field10 TEXT NOT NULL, Field11 TEXT NOT NULL, Field12 TEXT NOT NULL, Field13 TEXT NOT NULL, Field14 TEXT NOT NULL, Field15 TEXT NOT NULL, Field16 TEXT NOT NULL);
INSERT INTO BFN122 SELECT Field1, Field2, Field3, Field4, Field5, Field6, Field7, Field8, Field9, Field10, Field11, Field12, Field13, Field14, Field15, Field16 FROM temp.gen WHERE tag = 'BFN122' ORDER BY Field1;
CREATE TABLE BUS111 (Field1 INTEGER PRIMARY KEY, Field2 TEXT NOT NULL, Field3 TEXT NOT NULL, Field4 TEXT NOT NULL, Field5 TEXT NOT NULL, Field6 TEXT NOT NULL, Field7 TEXT NOT NULL, Field8 TEXT NOT NULL, Field9 TEXT NOT NULL, Field10 TEXT NOT NULL, Field11 TEXT NOT NULL, Field12 TEXT NOT NULL, Field13 TEXT NOT NULL, Field14 TEXT NOT NULL, Field15 TEXT NOT NULL, Field16 TEXT NOT NULL);
INSERT INTO BUS111 SELECT Field1, Field2, Field3, Field4, Field5, Field6, Field7, Field8, Field9, Field10, Field11, Field12, Field13, Field14, Field15, Field16 FROM temp.gen WHERE tag = 'BUS111' ORDER BY Field1;
CREATE TABLE BUS112 (Field1 INTEGER PRIMARY KEY, Field2 TEXT NOT NULL, Field3 TEXT NOT NULL, Field4 TEXT NOT NULL, Field5 TEXT NOT NULL, Field6 TEXT NOT NULL, Field7 TEXT NOT NULL, Field8 TEXT NOT NULL, Field9 TEXT NOT NULL, Field10 TEXT NOT NULL, Field11 TEXT NOT NULL, Field12 TEXT NOT NULL, Field13 TEXT NOT NULL, Field14 TEXT NOT NULL, Field15 TEXT NOT NULL, Field16 TEXT NOT NULL);
INSERT INTO BUS112 SELECT Field1, Field2, Field3, Field4, Field5, Field6, Field7, Field8, Field9, Field10, Field11, Field12, Field13, Field14, Field15, Field16 FROM temp.gen WHERE tag = 'BUS112' ORDER BY Field1;
CREATE TABLE BUS121 (Field1 INTEGER PRIMARY KEY, Field2 TEXT NOT NULL, Field3 TEXT NOT NULL, Field4 TEXT NOT NULL, Field5 TEXT NOT NULL, Field6 TEXT NOT NULL, Field7 TEXT NOT NULL, Field8 TEXT NOT NULL, Field9 TEXT NOT NULL, Field10 TEXT NOT NULL, Field11 TEXT NOT NULL, Field12 TEXT NOT NULL, Field13 TEXT NOT NULL, Field14 TEXT NOT NULL, Field15 TEXT NOT NULL, Field16 TEXT NOT NULL);
INSERT INTO BUS121 SELECT Field1, Field2, Field3, Field4, Field5, Field6, Field7, Field8, Field9, Field10, Field11, Field12, Field13, Field14, Field15, Field16 FROM temp.gen WHERE tag = 'BUS121' ORDER BY Field1;
CREATE TABLE CED300 (Field1 INTEGER PRIMARY KEY, Field2 TEXT NOT NULL, Field3 TEXT NOT NULL, Field4 TEXT NOT NULL, Field5 TEXT NOT NULL, Field6 TEXT NOT NULL, Field7 TEXT NOT NULL, Field8 TEXT NOT NULL, Field9 TEXT NOT NULL, Field10 TEXT NOT NULL, Field11 TEXT NOT NULL, Field12 TEXT NOT NULL, Field13 TEXT NOT NULL, Field14 TEXT NOT NULL, Field15 TEXT NOT NULL, Field16 TEXT NOT NULL);
INSERT INTO CED300 SELECT Field1, Field2, Field3, Field4, Field5, Field6, Field7, Field8, Field9, Field10, Field11, Field12, Field13, Field14, Field15, Field16 FROM temp.gen WHERE tag = 'CED300' ORDER BY Field1;
CREATE TABLE CHM111 (Field1 INTEGER PRIMARY KEY, Field2 TEXT NOT NULL, Field3 TEXT NOT NULL, Field4 TEXT NOT NULL, Field5 TEXT NOT NULL, Field6 TEXT NOT NULL, Field7 TEXT NOT NULL, Field8 TEXT NOT NULL, Field9 TEXT NOT NULL, Field10 TEXT NOT NULL, Field11 TEXT NOT NULL, Field12 TEXT NOT NULL, Field13 TEXT NOT NULL, Field14 TEXT NOT NULL, Field15 TEXT NOT NULL, Field16 TEXT NOT NULL);
INSERT INTO CHM111 SELECT Field1, Field2, Field3, Field4, Field5, Field6, Field7, Field8, Field9, Field10, Field11, Field12, Field13, Field14, Field15, Field16 FROM temp.gen WHERE tag = 'CHM111' ORDER BY Field1;
CREATE TABLE CHM113 (Field1 INTEGER PRIMARY KEY, Field2 TEXT NOT NULL, Field3 TEXT NOT NULL, Field4 TEXT NOT NULL, Field5 TEXT NOT NULL, Field6 TEXT NOT NULL, Field7 TEXT NOT NULL, Field8 TEXT NOT NULL, Field9 TEXT NOT NULL, Field10 TEXT NOT NULL, Field11 TEXT NOT NULL, Field12 TEXT NOT NULL, Field13 TEXT NOT NULL, Field14 TEXT NOT NULL, Field15 TEXT NOT NULL, Field16 TEXT NOT NULL);
INSERT INTO CHM113 SELECT Field1, Field2, Field3, Field4, Field5, Field6, Field7, Field8, Field9, Field10, Field11, Field12, Field13, Field14, Field15, Field16 FROM temp.gen WHERE tag = 'CHM113' ORDER BY Field1;
CREATE TABLE CHM122 (Field1 INTEGER PRIMARY KEY, Field2 TEXT NOT NULL, Field3 TEXT NOT NULL, Field4 TEXT NOT NULL, Field5 TEXT NOT NULL, Field6 TEXT NOT NULL, Field7 TEXT NOT NULL, Field8 TEXT NOT NULL, Field9 TEXT NOT NULL, Field10 TEXT NOT NULL, Field11 TEXT NOT NULL, Field12 TEXT NOT NULL, Field13 TEXT NOT NULL, Field14 TEXT NOT NULL, Field15 TEXT NOT NULL, Field16 TEXT NOT NULL);
INSERT INTO CHM122 SELECT Field1, Field2, Field3, Field4, Field5, Field6, Field7, Field8, Field9, Field10, Field11, Field12, Field13, Field14, Field15, Field16 FROM temp.gen WHERE tag = 'CHM122' ORDER BY Field1;
CREATE TABLE CHM124 (Field1 INTEGER PRIMARY KEY, Field2 TEXT NOT NULL, Field3 TEXT NOT NULL, Field4 TEXT NOT NULL, Field5 TEXT NOT NULL, Field6 TEXT NOT NULL, Field7 TEXT NOT NULL, Field8 TEXT NOT NULL, Field9 TEXT NOT NULL, Field10 TEXT NOT NULL, Field11 TEXT NOT NULL, Field12 TEXT NOT NULL, Field13 TEXT NOT NULL, Field14 TEXT NOT NULL, Field15 TEXT NOT NULL, Field16 TEXT NOT NULL);
INSERT INTO CHM124 SELECT Field1, Field2, Field3, Field4, Field5, Field6, Field7, Field8, Field9, Field10, Field11, Field12, Field13, Field14, Field15, Field16 FROM temp.gen WHERE tag = 'CHM124' ORDER BY Field1;
CREATE TABLE ECO111 (Field1 INTEGER PRIMARY KEY, Field2 TEXT NOT NULL, Field3 TEXT NOT NULL, Field4 TEXT NOT NULL, Field5 TEXT NOT NULL, Field6 TEXT NOT NULL, Field7 TEXT NOT NULL, Field8 TEXT NOT NULL, Field9 TEXT NOT NULL, Field10 TEXT NOT NULL, Field11 TEXT NOT NULL, Field12 TEXT NOT NULL, Field13 TEXT NOT NULL, Field14 TEXT NOT NULL, Field15 TEXT NOT NULL, Field16 TEXT NOT NULL);
INSERT INTO ECO111 SELECT Field1, Field2, Field3, Field4, Field5, Field6, Field7, Field8, Field9, Field10, Field11, Field12, Field13, Field14, Field15, Field16 FROM temp.gen WHERE tag = 'ECO111' ORDER BY Field1;
CREATE TABLE ECO121 (Field1 INTEGER PRIMARY KEY, Field2 TEXT NOT NULL, Field3 TEXT NOT NULL, Field4 TEXT NOT NULL, Field5 TEXT NOT NULL, Field6 TEXT NOT NULL, Field7 TEXT NOT NULL, Field8 TEXT NOT NULL, Field9 TEXT NOT NULL, Field10 TEXT NOT NULL, Field11 TEXT NOT NULL, Field12 TEXT NOT NULL, Field13 TEXT NOT NULL, Field14 TEXT NOT NULL, Field15 TEXT NOT NULL, Field16 TEXT NOT NULL);
INSERT INTO ECO121 SELECT Field1, Field2, Field3, Field4, Field5, Field6, Field7, Field8, Field9, Field10, Field11, Field12, Field13, Field14, Field15, Field16 FROM temp.gen WHERE tag = 'ECO121' ORDER BY Field1;
CREATE TABLE ECO122 (Field1 INTEGER PRIMARY KEY, Field2 TEXT NOT NULL, Field3 TEXT NOT NULL, Field4 TEXT NOT NULL, Field5 TEXT NOT NULL, Field6 TEXT NOT NULL, Field7 TEXT NOT NULL, Field8 TEXT NOT NULL, Field9 TEXT NOT NULL, Field10 TEXT NOT NULL, Field11 TEXT NOT NULL, Field12 TEXT NOT NULL, Field13 TEXT NOT NULL, Field14 TEXT NOT NULL, Field15 TEXT NOT NULL, Field16 TEXT NOT NULL);
INSERT INTO ECO122 SELECT Field1, Field2, Field3, Field4, Field5, Field6, Field7, Field8, Field9, Field10, Field11, Field12, Field13, Field14, Field15, Field16 FROM temp.gen WHERE tag = 'ECO122' ORDER BY Field1;
CREATE TABLE EDU111 (Field1 INTEGER PRIMARY KEY, Field2 TEXT NOT NULL, Field3 TEXT NOT NULL, Field4 TEXT NOT NULL, Field5 TEXT NOT NULL, Field6 TEXT NOT NULL, Field7 TEXT NOT NULL, Field8 TEXT NOT NULL, Field9 TEXT NOT NULL, Field10 TEXT NOT NULL, Field11 TEXT NOT NULL, Field12 TEXT NOT NULL, Field13 TEXT NOT NULL, Field14 TEXT NOT NULL, Field15 TEXT NOT NULL, Field16 TEXT NOT NULL);
INSERT INTO EDU111 SELECT Field1, Field2, Field3, Field4, Field5, Field6, Field7, Field8, Field9, Field10, Field11, Field12, Field13, Field14, Field15, Field16 FROM temp.gen WHERE tag = 'EDU111' ORDER BY Field1;
CREATE TABLE GST111 (Field1 INTEGER PRIMARY KEY, Field2 TEXT NOT NULL, Field3 TEXT NOT NULL, Field4 TEXT NOT NULL, Field5 TEXT NOT NULL, Field6 TEXT NOT NULL, Field7 TEXT NOT NULL, Field8 TEXT NOT NULL, Field9 TEXT NOT NULL, Field10 TEXT NOT NULL, Field11 TEXT NOT NULL, Field12 TEXT NOT NULL, Field13 TEXT NOT NULL, Field14 TEXT NOT NULL, Field15 TEXT NOT NULL, Field16 TEXT NOT NULL);
INSERT INTO GST111 SELECT Field1, Field2, Field3, Field4, Field5, Field6, Field7, Field8, Field9, Field10, Field11, Field12, Field13, Field14, Field15, Field16 FROM temp.gen WHERE tag = 'GST111' ORDER BY Field1;
CREATE TABLE GST112 (Field1 INTEGER PRIMARY KEY, Field2 TEXT NOT NULL, Field3 TEXT NOT NULL, Field4 TEXT NOT NULL, Field5 TEXT NOT NULL, Field6 TEXT NOT NULL, Field7 TEXT NOT NULL, Field8 TEXT NOT NULL, Field9 TEXT NOT NULL, Field10 TEXT NOT NULL, Field11 TEXT NOT NULL, Field12 TEXT NOT NULL, Field13 TEXT NOT NULL, Field14 TEXT NOT NULL, Field15 TEXT NOT NULL, Field16 TEXT NOT NULL);
INSERT INTO GST112 SELECT Field1, Field2, Field3, Field4, Field5, Field6, Field7, Field8, Field9, Field10, Field11, Field12, Field13, Field14, Field15, Field16 FROM temp.gen WHERE tag = 'GST112' ORDER BY Field1;
CREATE TABLE GST121 (Field1 INTEGER PRIMARY KEY, Field2 TEXT NOT NULL, Field3 TEXT NOT NULL, Field4 TEXT NOT NULL, Field5 TEXT NOT NULL, Field6 TEXT NOT NULL, Field7 TEXT NOT NULL, Field8 TEXT NOT NULL, Field9 TEXT NOT NULL, Field10 TEXT NOT NULL, Field11 TEXT NOT NULL, Field12 TEXT NOT NULL, Field13 TEXT NOT NULL, Field14 TEXT NOT NULL, Field15 TEXT NOT NULL, Field16 TEXT NOT NULL);
INSERT INTO GST121 SELECT Field1, Field2, Field3, Field4, Field5, Field6, Field7, Field8, Field9, Field10, Field11, Field12, Field13, Field14, Field15, Field16 FROM temp.gen WHERE tag = 'GST121' ORDER BY Field1;
CREATE TABLE GST122 (Field1 INTEGER PRIMARY KEY, Field2 TEXT NOT NULL, Field3 TEXT NOT NULL, Field4 TEXT NOT NULL, Field5 TEXT NOT NULL, Field6 TEXT NOT NULL, Field7 TEXT NOT NULL, Field8 TEXT NOT NULL, Field9 TEXT NOT NULL, Field10 TEXT NOT NULL, Field11 TEXT NOT NULL, Field12 TEXT NOT NULL, Field13 TEXT NOT NULL, Field14 TEXT NOT NULL, Field15 TEXT NOT NULL, Field16 TEXT NOT NULL);
INSERT INTO GST122 SELECT Field1, Field2, Field3, Field4, Field5, Field6, Field7, Field8, Field9, Field10, Field11, Field12, Field13, Field14, Field15, Field16 FROM temp.gen WHERE tag = 'GST122' ORDER BY Field1;
CREATE TABLE GST123 (Field1 INTEGER PRIMARY KEY, Field2 TEXT NOT NULL, Field3 TEXT NOT NULL, Field4 TEXT NOT NULL, Field5 TEXT NOT NULL, Field6 TEXT NOT NULL, Field7 TEXT NOT NULL, Field8 TEXT NOT NULL, Field9 TEXT NOT NULL, Field10 TEXT NOT NULL, Field11 TEXT NOT NULL, Field12 TEXT NOT NULL, Field13 TEXT NOT NULL, Field14 TEXT NOT NULL, Field15 TEXT NOT NULL, Field16 TEXT NOT NULL);
INSERT INTO GST123 SELECT Field1, Field2, Field3, Field4, Field5, Field6, Field7, Field8, Field9, Field10, Field11, Field12, Field13, Field14, Field15, Field16 FROM temp.gen WHERE tag = 'GST123' ORDER BY Field1;
CREATE TABLE PBB111 (Field1 INTEGER PRIMARY KEY, Field2 TEXT NOT NULL, Field3 TEXT NOT NULL, Field4 TEXT NOT NULL, Field5 TEXT NOT NULL, Field6 TEXT NOT NULL, Field7 TEXT NOT NULL, Field8 TEXT NOT NULL, Field9 TEXT NOT NULL, Field10 TEXT NOT NULL, Field11 TEXT NOT NULL, Field12 TEXT NOT NULL, Field13 TEXT NOT NULL, Field14 TEXT NOT NULL, Field15 TEXT NOT NULL, Field16 TEXT NOT NULL);
INSERT INTO PBB111 SELECT Field1, Field2, Field3, Field4, Field5, Field6, Field7, Field8, Field9, Field10, Field11, Field12, Field13, Field14, Field15, Field16 FROM temp.gen WHERE tag = 'PBB111' ORDER BY Field1;
CREATE TABLE PBB122 (Field1 INTEGER PRIMARY KEY, Field2 TEXT NOT NULL, Field3 TEXT NOT NULL, Field4 TEXT NOT NULL, Field5 TEXT NOT NULL, Field6 TEXT NOT NULL, Field7 TEXT NOT NULL, Field8 TEXT NOT NULL, Field9 TEXT NOT NULL, Field10 TEXT NOT NULL, Field11 TEXT NOT NULL, Field12 TEXT NOT NULL, Field13 TEXT NOT NULL, Field14 TEXT NOT NULL, Field15 TEXT NOT NULL, Field16 TEXT NOT NULL);
INSERT INTO PBB122 SELECT Field1, Field2, Field3, Field4, Field5, Field6, Field7, Field8, Field9, Field10, Field11, Field12, Field13, Field14, Field15, Field16 FROM temp.gen WHERE tag = 'PBB122' ORDER BY Field1;
CREATE TABLE PHY111 (Field1 INTEGER PRIMARY KEY, Field2 TEXT NOT NULL, Field3 TEXT NOT NULL, Field4 TEXT NOT NULL, Field5 TEXT NOT NULL, Field6 TEXT NOT NULL, Field7 TEXT NOT NULL, Field8 TEXT NOT NULL, Field9 TEXT NOT NULL, Field10 TEXT NOT NULL, Field11 TEXT NOT NULL, Field12 TEXT NOT NULL, Field13 TEXT NOT NULL, Field14 TEXT NOT NULL, Field15 TEXT NOT NULL, Field16 TEXT NOT NULL);
INSERT INTO PHY111 SELECT Field1, Field2, Field3, Field4, Field5, Field6, Field7, Field8, Field9, Field10, Field11, Field12, Field13, Field14, Field15, Field16 FROM temp.gen WHERE tag = 'PHY111' ORDER BY Field1;
CREATE TABLE PHY113 (Field1 INTEGER PRIMARY KEY, Field2 TEXT NOT NULL, Field3 TEXT NOT NULL, Field4 TEXT NOT NULL, Field5 TEXT NOT NULL, Field6 TEXT NOT NULL, Field7 TEXT NOT NULL, Field8 TEXT NOT NULL, Field9 TEXT NOT NULL, Field10 TEXT NOT NULL, Field11 TEXT NOT NULL, Field12 TEXT NOT NULL, Field13 TEXT NOT NULL, Field14 TEXT NOT NULL, Field15 TEXT NOT NULL, Field16 TEXT NOT NULL);
INSERT INTO PHY113 SELECT Field1, Field2, Field3, Field4, Field5, Field6, Field7, Field8, Field9, Field10, Field11, Field12, Field13, Field14, Field15, Field16 FROM temp.gen WHERE tag = 'PHY113' ORDER BY Field1;
CREATE TABLE PHY124 (Field1 INTEGER PRIMARY KEY, Field2 TEXT NOT NULL, Field3 TEXT NOT NULL, Field4 TEXT NOT NULL, Field5 TEXT NOT NULL, Field6 TEXT NOT NULL, Field7 TEXT NOT NULL, Field8 TEXT NOT NULL, Field9 TEXT NOT NULL, Field10 TEXT NOT NULL, Field11 TEXT NOT NULL, Field12 TEXT NOT NULL, Field13 TEXT NOT NULL, Field14 TEXT NOT NULL, Field15 TEXT NOT NULL, Field16 TEXT NOT NULL);
INSERT INTO PHY124 SELECT Field1, Field2, Field3, Field4, Field5, Field6, Field7, Field8, Field9, Field10, Field11, Field12, Field13, Field14, Field15, Field16 FROM temp.gen WHERE tag = 'PHY124' ORDER BY Field1;
CREATE TABLE POL111 (Field1 INTEGER PRIMARY KEY, Field2 TEXT NOT NULL, Field3 TEXT NOT NULL, Field4 TEXT NOT NULL, Field5 TEXT NOT NULL, Field6 TEXT NOT NULL, Field7 TEXT NOT NULL, Field8 TEXT NOT NULL, Field9 TEXT NOT NULL, Field10 TEXT NOT NULL, Field11 TEXT NOT NULL, Field12 TEXT NOT NULL, Field13 TEXT NOT NULL, Field14 TEXT NOT NULL, Field15 TEXT NOT NULL, Field16 TEXT NOT NULL);
INSERT INTO POL111 SELECT Field1, Field2, Field3, Field4, Field5, Field6, Field7, Field8, Field9, Field10, Field11, Field12, Field13, Field14, Field15, Field16 FROM temp.gen WHERE tag = 'POL111' ORDER BY Field1;
CREATE TABLE JAMB_CHEMISTRY_BETA (Field1 INTEGER PRIMARY KEY, Field2 TEXT NOT NULL, Field3 TEXT NOT NULL, Field4 TEXT NOT NULL, Field5 TEXT NOT NULL, Field6 TEXT NOT NULL, Field7 TEXT NOT NULL, Field8 TEXT NOT NULL, Field9 TEXT NOT NULL, Field10 TEXT NOT NULL, Field11 TEXT NOT NULL, Field12 TEXT NOT NULL, Field13 TEXT NOT NULL, Field14 TEXT NOT NULL, Field15 TEXT NOT NULL, Field16 TEXT NOT NULL);
INSERT INTO JAMB_CHEMISTRY_BETA SELECT Field1, Field2, Field3, Field4, Field5, Field6, Field7, Field8, Field9, Field10, Field11, Field12, Field13, Field14, Field15, Field16 FROM temp.gen WHERE tag = 'JAMB_CHEMISTRY_BETA' ORDER BY Field1;
CREATE TABLE JAMB_ECONOMICS_BETA (Field1 INTEGER PRIMARY KEY, Field2 TEXT NOT NULL, Field3 TEXT NOT NULL, Field4 TEXT NOT NULL, Field5 TEXT NOT NULL, Field6 TEXT NOT NULL, Field7 TEXT NOT NULL, Field8 TEXT NOT NULL, Field9 TEXT NOT NULL, Field10 TEXT NOT NULL, Field11 TEXT NOT NULL, Field12 TEXT NOT NULL, Field13 TEXT NOT NULL, Field14 TEXT NOT NULL, Field15 TEXT NOT NULL, Field16 TEXT NOT NULL);
INSERT INTO JAMB_ECONOMICS_BETA SELECT Field1, Field2, Field3, Field4, Field5, Field6, Field7, Field8, Field9, Field10, Field11, Field12, Field13, Field14, Field15, Field16 FROM temp.gen WHERE tag = 'JAMB_ECONOMICS_BETA' ORDER BY Field1;
CREATE TABLE JAMB_ENGLISH_BETA (Field1 INTEGER PRIMARY KEY, Field2 TEXT NOT NULL, Field3 TEXT NOT NULL, Field4 TEXT NOT NULL, Field5 TEXT NOT NULL, Field6 TEXT NOT NULL, Field7 TEXT NOT NULL, Field8 TEXT NOT NULL, Field9 TEXT NOT NULL, Field10 TEXT NOT NULL, Field11 TEXT NOT NULL, Field12 TEXT NOT NULL, Field13 TEXT NOT NULL, Field14 TEXT NOT NULL, Field15 TEXT NOT NULL, Field16 TEXT NOT NULL);
INSERT INTO JAMB_ENGLISH_BETA SELECT Field1, Field2, Field3, Field4, Field5, Field6, Field7, Field8, Field9, Field10, Field11, Field12, Field13, Field14, Field15, Field16 FROM temp.gen WHERE tag = 'JAMB_ENGLISH_BETA' ORDER BY Field1;
CREATE TABLE JAMB_GOVT_BETA (Field1 INTEGER PRIMARY KEY, Field2 TEXT NOT NULL, Field3 TEXT NOT NULL, Field4 TEXT NOT NULL, Field5 TEXT NOT NULL, Field6 TEXT NOT NULL, Field7 TEXT NOT NULL, Field8 TEXT NOT NULL, Field9 TEXT NOT NULL, Field10 TEXT NOT NULL, Field11 TEXT NOT NULL, Field12 TEXT NOT NULL, Field13 TEXT NOT NULL, Field14 TEXT NOT NULL, Field15 TEXT NOT NULL, Field16 TEXT NOT NULL);
INSERT INTO JAMB_GOVT_BETA SELECT Field1, Field2, Field3, Field4, Field5, Field6, Field7, Field8, Field9, Field10, Field11, Field12, Field13, Field14, Field15, Field16 FROM temp.gen WHERE tag = 'JAMB_GOVT_BETA' ORDER BY Field1;
CREATE TABLE JAMB_LITERATURE (Field1 INTEGER PRIMARY KEY, Field2 TEXT NOT NULL, Field3 TEXT NOT NULL, Field4 TEXT NOT NULL, Field5 TEXT NOT NULL, Field6 TEXT NOT NULL, Field7 TEXT NOT NULL, Field8 TEXT NOT NULL, Field9 TEXT NOT NULL, Field10 TEXT NOT NULL, Field11 TEXT NOT NULL, Field12 TEXT NOT NULL, Field13 TEXT NOT NULL, Field14 TEXT NOT NULL, Field15 TEXT NOT NULL, Field16 TEXT NOT NULL);
INSERT INTO JAMB_LITERATURE SELECT Field1, Field2, Field3, Field4, Field5, Field6, Field7, Field8, Field9, Field10, Field11, Field12, Field13, Field14, Field15, Field16 FROM temp.gen WHERE tag = 'JAMB_LITERATURE' ORDER BY Field1;
CREATE TABLE JAMB_MATHS_BETA (Field1 INTEGER PRIMARY KEY, Field2 TEXT NOT NULL, Field3 TEXT NOT NULL, Field4 TEXT NOT NULL, Field5 TEXT NOT NULL, Field6 TEXT NOT NULL, Field7 TEXT NOT NULL, Field8 TEXT NOT NULL, Field9 TEXT NOT NULL, Field10 TEXT NOT NULL, Field11 TEXT NOT NULL, Field12 TEXT NOT NULL, Field13 TEXT NOT NULL, Field14 TEXT NOT NULL, Field15 TEXT NOT NULL, Field16 TEXT NOT NULL);
INSERT INTO JAMB_MATHS_BETA SELECT Field1, Field2, Field3, Field4, Field5, Field6, Field7, Field8, Field9, Field10, Field11, Field12, Field13, Field14, Field15, Field16 FROM temp.gen WHERE tag = 'JAMB_MATHS_BETA' ORDER BY Field1;
CREATE TABLE PUME_ARTLAW (Field1 INTEGER PRIMARY KEY, Field2 TEXT NOT NULL, Field3 TEXT NOT NULL, Field4 TEXT NOT NULL, Field5 TEXT NOT NULL, Field6 TEXT NOT NULL, Field7 TEXT NOT NULL, Field8 TEXT NOT NULL, Field9 TEXT NOT NULL, Field10 TEXT NOT NULL, Field11 TEXT NOT NULL, Field12 TEXT NOT NULL, Field13 TEXT NOT NULL, Field14 TEXT NOT NULL, Field15 TEXT NOT NULL, Field16 TEXT NOT NULL);
INSERT INTO PUME_ARTLAW SELECT Field1, Field2, Field3, Field4, Field5, Field6, Field7, Field8, Field9, Field10, Field11, Field12, Field13, Field14, Field15, Field16 FROM temp.gen WHERE tag = 'PUME_ARTLAW' ORDER BY Field1;
CREATE TABLE PUME_ENGPHY (Field1 INTEGER PRIMARY KEY, Field2 TEXT NOT NULL, Field3 TEXT NOT NULL, Field4 TEXT NOT NULL, Field5 TEXT NOT NULL, Field6 TEXT NOT NULL, Field7 TEXT NOT NULL, Field8 TEXT NOT NULL, Field9 TEXT NOT NULL, Field10 TEXT NOT NULL, Field11 TEXT NOT NULL, Field12 TEXT NOT NULL, Field13 TEXT NOT NULL, Field14 TEXT NOT NULL, Field15 TEXT NOT NULL, Field16 TEXT NOT NULL);
INSERT INTO PUME_ENGPHY SELECT Field1, Field2, Field3, Field4, Field5, Field6, Field7, Field8, Field9, Field10, Field11, Field12, Field13, Field14, Field15, Field16 FROM temp.gen WHERE tag = 'PUME_ENGPHY' ORDER BY Field1;
CREATE TABLE PUME_MEDLIF (Field1 INTEGER PRIMARY KEY, Field2 TEXT NOT NULL, Field3 TEXT NOT NULL, Field4 TEXT NOT NULL, Field5 TEXT NOT NULL, Field6 TEXT NOT NULL, Field7 TEXT NOT NULL, Field8 TEXT NOT NULL, Field9 TEXT NOT NULL, Field10 TEXT NOT NULL, Field11 TEXT NOT NULL, Field12 TEXT NOT NULL, Field13 TEXT NOT NULL, Field14 TEXT NOT NULL, Field15 TEXT NOT NULL, Field16 TEXT NOT NULL);
INSERT INTO PUME_MEDLIF SELECT Field1, Field2, Field3, Field4, Field5, Field6, Field7, Field8, Field9, Field10, Field11, Field12, Field13, Field14, Field15, Field16 FROM temp.gen WHERE tag = 'PUME_MEDLIF' ORDER BY Field1;
CREATE TABLE PUME_MGTSSC (Field1 INTEGER PRIMARY KEY, Field2 TEXT NOT NULL, Field3 TEXT NOT NULL, Field4 TEXT NOT NULL, Field5 TEXT NOT NULL, Field6 TEXT NOT NULL, Field7 TEXT NOT NULL, Field8 TEXT NOT NULL, Field9 TEXT NOT NULL, Field10 TEXT NOT NULL, Field11 TEXT NOT NULL, Field12 TEXT NOT NULL, Field13 TEXT NOT NULL, Field14 TEXT NOT NULL, Field15 TEXT NOT NULL, Field16 TEXT NOT NULL);
INSERT INTO PUME_MGTSSC SELECT Field1, Field2, Field3, Field4, Field5, Field6, Field7, Field8, Field9, Field10, Field11, Field12, Field13, Field14, Field15, Field16 FROM temp.gen WHERE tag = 'PUME_MGTSSC' ORDER BY Field1;

DROP VIEW temp.gen;
DROP TABLE temp.img;
DROP TABLE temp.course;
COMMIT;
