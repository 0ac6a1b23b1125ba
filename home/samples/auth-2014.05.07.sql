-- A user store in the layout of release 2014.05.07 (tables users, user_roles, roles_permissions,
-- plain passwords), as the admin console's updateauthstore brings it up to date (README, "Admin
-- console"). The users are the annotator and a curator of home/samples/annotations.ttl.
--   sqlite3 target/console/auth.db < home/samples/auth-2014.05.07.sql
CREATE TABLE users (uid STRING, type STRING, credential STRING, resourceid STRING, name STRING, mailbox STRING, institution STRING);
CREATE TABLE user_roles (uid STRING, role STRING);
CREATE TABLE roles_permissions (role STRING, permission STRING);
INSERT INTO users VALUES ('paula', 'Person', 'a', 'http://127.0.0.1:18080/services/annotations/annosys/annotation/1004/1409565600000', 'Paula Prim', 'paula@localhost', 'Natural History Museum A');
INSERT INTO users VALUES ('carl', 'Person', 'b', 'http://127.0.0.1:18080/services/annotations/annosys/annotation/1005/1409565600000', 'Carl Curt', 'carl@localhost', 'Natural History Museum A');
INSERT INTO user_roles VALUES ('carl', 'curator:NHMA');
INSERT INTO roles_permissions VALUES ('curator:NHMA', 'curate:NHMA:Herbarium:NHMA-H-000123');
