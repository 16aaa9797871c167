-- The table that LoginServlet reads the user codes from (database callavel, PostgreSQL).
CREATE TABLE IF NOT EXISTS sa_opperson (
	sID varchar(64) PRIMARY KEY,
	sCode varchar(64) NOT NULL,
	sName varchar(128)
);
INSERT INTO sa_opperson (sID, sCode, sName) VALUES
	('P1', 'system', 'System'),
	('P2', 'demo', 'Demo')
ON CONFLICT (sID) DO NOTHING;
