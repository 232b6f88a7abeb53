-- gpa_course_list.db: course lists for the GPA calculator, copied from assets by
-- managers/GPACourseListDBHelper (DB_NAME "gpa_course_list.db").
-- build/aapt.sh builds it with: sqlite3 target/assets/gpa_course_list.db < src/main/sql/gpa_course_list.sql
--
-- GENERAL: one row per department.
--   Field1 id, Field2 institution, Field3 department = name of that department's table, Field4 duration in years.
-- One table per department, rows ordered by level:
--   Field1 id, Field2 course code and title (unique in the table), Field3 credit units, Field4 level "100", "200", ...
-- LoadCourseActivity and GPACalculator read by row position (SELECT * / SELECT FieldN FROM <table>, then
-- moveToPosition), so every table is a rowid table filled in Field1 order. Nothing is NULL.
-- Course rows are generated with a recursive CTE from the department list; the temp objects are dropped.

PRAGMA user_version = 1;
BEGIN;

CREATE TABLE android_metadata (locale TEXT DEFAULT 'en_US');
INSERT INTO android_metadata VALUES ('en_US');

CREATE TABLE GENERAL (Field1 INTEGER PRIMARY KEY, Field2 TEXT NOT NULL, Field3 TEXT NOT NULL, Field4 TEXT NOT NULL);
INSERT INTO GENERAL (Field2, Field3, Field4) VALUES
  ('University of Lagos', 'UNILAG_Computer_Science', '4'),
  ('University of Lagos', 'UNILAG_Accounting', '4'),
  ('University of Lagos', 'UNILAG_Civil_Engineering', '5'),
  ('University of Benin', 'UNIBEN_Medicine_and_Surgery', '6'),
  ('University of Benin', 'UNIBEN_Economics', '4'),
  ('Obafemi Awolowo University', 'OAU_Physics', '4'),
  ('Obafemi Awolowo University', 'OAU_Law', '5');

-- prefix: course code prefix; subject: used in the course titles.
CREATE TEMP TABLE dept (name TEXT PRIMARY KEY, years INTEGER, prefix TEXT, subject TEXT);
INSERT INTO temp.dept VALUES
  ('UNILAG_Computer_Science', 4, 'CSC', 'Computer Science'),
  ('UNILAG_Accounting', 4, 'ACC', 'Accounting'),
  ('UNILAG_Civil_Engineering', 5, 'CVE', 'Civil Engineering'),
  ('UNIBEN_Medicine_and_Surgery', 6, 'MED', 'Medicine'),
  ('UNIBEN_Economics', 4, 'ECO', 'Economics'),
  ('OAU_Physics', 4, 'PHY', 'Physics'),
  ('OAU_Law', 5, 'LAW', 'Law');

-- Five courses at 100 level (four in the subject plus GST101), four at every other level; the final
-- year's fourth course is the project.
CREATE TEMP VIEW course AS
WITH RECURSIVE lvl(l) AS (SELECT 1 UNION ALL SELECT l + 1 FROM lvl WHERE l < 6),
slot(k) AS (SELECT 1 UNION ALL SELECT k + 1 FROM slot WHERE k < 5),
c AS (
  SELECT d.name, d.years, d.prefix, d.subject, l, k,
    CASE l WHEN 1 THEN 'Introduction to' WHEN 2 THEN 'Intermediate' WHEN 3 THEN 'Applied'
           WHEN 4 THEN 'Advanced' WHEN 5 THEN 'Professional' ELSE 'Clinical' END AS stage
  FROM temp.dept d JOIN lvl ON l <= d.years JOIN slot ON k <= 4 OR l = 1
)
SELECT name, l, k,
  CASE
    WHEN k = 5 THEN 'GST101: Use of English'
    ELSE prefix || l || '0' || k || ': ' ||
      CASE k
        WHEN 1 THEN stage || ' ' || subject || ' I'
        WHEN 2 THEN stage || ' ' || subject || ' II'
        WHEN 3 THEN subject || ' Practical ' || (l * 100)
        WHEN 4 THEN CASE WHEN l = years THEN subject || ' Final Year Project' ELSE 'Seminar in ' || subject || ' ' || (l * 100) END
      END
  END AS title,
  CASE WHEN k = 4 AND l = years THEN '6' WHEN k IN (1, 2) THEN '3' WHEN k = 3 AND l % 2 = 0 THEN '1' ELSE '2' END AS units,
  CAST(l * 100 AS TEXT) AS level
FROM c;

CREATE TABLE UNILAG_Computer_Science (Field1 INTEGER PRIMARY KEY, Field2 TEXT NOT NULL, Field3 TEXT NOT NULL, Field4 TEXT NOT NULL);
INSERT INTO UNILAG_Computer_Science (Field2, Field3, Field4) SELECT title, units, level FROM temp.course WHERE name = 'UNILAG_Computer_Science' ORDER BY l, k;
CREATE TABLE UNILAG_Accounting (Field1 INTEGER PRIMARY KEY, Field2 TEXT NOT NULL, Field3 TEXT NOT NULL, Field4 TEXT NOT NULL);
INSERT INTO UNILAG_Accounting (Field2, Field3, Field4) SELECT title, units, level FROM temp.course WHERE name = 'UNILAG_Accounting' ORDER BY l, k;
CREATE TABLE UNILAG_Civil_Engineering (Field1 INTEGER PRIMARY KEY, Field2 TEXT NOT NULL, Field3 TEXT NOT NULL, Field4 TEXT NOT NULL);
INSERT INTO UNILAG_Civil_Engineering (Field2, Field3, Field4) SELECT title, units, level FROM temp.course WHERE name = 'UNILAG_Civil_Engineering' ORDER BY l, k;
CREATE TABLE UNIBEN_Medicine_and_Surgery (Field1 INTEGER PRIMARY KEY, Field2 TEXT NOT NULL, Field3 TEXT NOT NULL, Field4 TEXT NOT NULL);
INSERT INTO UNIBEN_Medicine_and_Surgery (Field2, Field3, Field4) SELECT title, units, level FROM temp.course WHERE name = 'UNIBEN_Medicine_and_Surgery' ORDER BY l, k;
CREATE TABLE UNIBEN_Economics (Field1 INTEGER PRIMARY KEY, Field2 TEXT NOT NULL, Field3 TEXT NOT NULL, Field4 TEXT NOT NULL);
INSERT INTO UNIBEN_Economics (Field2, Field3, Field4) SELECT title, units, level FROM temp.course WHERE name = 'UNIBEN_Economics' ORDER BY l, k;
CREATE TABLE OAU_Physics (Field1 INTEGER PRIMARY KEY, Field2 TEXT NOT NULL, Field3 TEXT NOT NULL, Field4 TEXT NOT NULL);
INSERT INTO OAU_Physics (Field2, Field3, Field4) SELECT title, units, level FROM temp.course WHERE name = 'OAU_Physics' ORDER BY l, k;
CREATE TABLE OAU_Law (Field1 INTEGER PRIMARY KEY, Field2 TEXT NOT NULL, Field3 TEXT NOT NULL, Field4 TEXT NOT NULL);
INSERT INTO OAU_Law (Field2, Field3, Field4) SELECT title, units, level FROM temp.course WHERE name = 'OAU_Law' ORDER BY l, k;

DROP VIEW temp.course;
DROP TABLE temp.dept;
COMMIT;
