-- Schema of the DOM production-test database (tables used by icecube.daq.db).
-- Load it into an empty database:  mariadb domprodtest < domprodtest.sql
-- IDs are handed out by the library from each laboratory's ID range, so no column is
-- AUTO_INCREMENT.  offset and range are reserved words and must be back-quoted.

CREATE TABLE Laboratory (lab_id INT PRIMARY KEY, name VARCHAR(64), abbreviation CHAR(1),
  `offset` INT, `range` INT);
CREATE TABLE LabMachine (lab_id INT, machine VARCHAR(255) PRIMARY KEY);
CREATE TABLE Technician (tech_id INT PRIMARY KEY, name VARCHAR(64), lab_id INT);
CREATE TABLE ProductType (prodtype_id INT PRIMARY KEY, name VARCHAR(64), keyname VARCHAR(16));
CREATE TABLE Product (prod_id INT PRIMARY KEY, prodtype_id INT, lab_id INT,
  hardware_serial VARCHAR(32), tag_serial VARCHAR(32));
CREATE TABLE ProductName (prod_id INT PRIMARY KEY, name VARCHAR(64));
CREATE TABLE Assembly (assem_id INT PRIMARY KEY, prod_id INT, tech_id INT, datetime DATETIME,
  comments TEXT);
CREATE TABLE AssemblyProduct (assem_id INT, prod_id INT, PRIMARY KEY (assem_id, prod_id));
CREATE TABLE BenchMachineJig (bmj_id INT PRIMARY KEY, prodtype_id INT, lab_id INT,
  name VARCHAR(64));
CREATE TABLE STFTestType (stf_testtype_id INT PRIMARY KEY, name VARCHAR(64));
CREATE TABLE STFTest (stf_test_id INT PRIMARY KEY, stf_testtype_id INT, version VARCHAR(16),
  description TEXT);
CREATE TABLE STFDependency (stf_dep_id INT PRIMARY KEY, name VARCHAR(64));
CREATE TABLE STFTestDependency (stf_test_id INT, stf_dep_id INT,
  PRIMARY KEY (stf_test_id, stf_dep_id));
CREATE TABLE STFParameter (stf_param_id INT PRIMARY KEY, name VARCHAR(64), description TEXT,
  stf_paramtype_id INT, is_output TINYINT(1), default_value VARCHAR(255),
  min_value VARCHAR(255), max_value VARCHAR(255));
CREATE TABLE STFTestParameter (stf_test_id INT, stf_param_id INT,
  PRIMARY KEY (stf_test_id, stf_param_id));
CREATE TABLE STFResult (stf_result_id INT PRIMARY KEY, prod_id INT, tech_id INT,
  stf_test_id INT, date_tested DATETIME, passed TINYINT(1), runnable TINYINT(1), temp DOUBLE);
CREATE TABLE STFResultXML (stf_result_id INT PRIMARY KEY, text MEDIUMTEXT);
CREATE TABLE STFResultParameter (stf_result_id INT, stf_param_id INT, value VARCHAR(255),
  value_index INT, PRIMARY KEY (stf_result_id, stf_param_id, value_index));

-- the library finds DOMs and main boards by these key names
INSERT INTO ProductType (prodtype_id, name, keyname) VALUES (1, 'DOM', 'Dom'),
  (2, 'Main board', 'Main');
