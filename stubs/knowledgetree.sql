-- Stand-in for the Knowledge Tree database: the tables and columns that DmsDatabase's queries use,
-- written from those queries, and a small sample repository. Loaded by stubs/knowledgetree-db.

create table users (id int primary key, username varchar(255), name varchar(255), email varchar(255), password varchar(255));
create table groups_lookup (id int primary key, name varchar(255));
create table users_groups_link (id int primary key, user_id int, group_id int);
create table mime_types (id int primary key, mimetypes varchar(255));
create table permissions (id int primary key, name varchar(255));
create table permission_objects (id int primary key);
create table permission_descriptors (id int primary key);
create table permission_descriptor_groups (descriptor_id int, group_id int);
create table permission_assignments (id int primary key, permission_id int, permission_object_id int, permission_descriptor_id int);
-- getFolder reads column 11 of select * as the path, so full_path is the 11th column.
create table folders (id int primary key, name varchar(255), description varchar(255), parent_id int, creator_id int,
	created datetime, modified datetime, owner_id int, permission_object_id int, parent_folder_ids varchar(255), full_path varchar(255));
create table documents (id int primary key, folder_id int, creator_id int, created datetime, permission_object_id int);
create table document_content_version (id int primary key, document_id int, minor_version int, storage_path varchar(255),
	filename varchar(255), mime_id int);
create table document_metadata_version (id int primary key, document_id int, content_version_id int, metadata_version int,
	version_creator_id int, version_created datetime);

insert into users values (1, 'admin', 'Administrator', 'admin@example.com', '21232f297a57a5a743894a0e4a801fc3'),
	(2, 'jdoe', 'John Doe', null, '527bd5b5d689e2c32ae974c6229ff785'),
	(3, 'mobrien', 'Mary O''Brien', 'mary@example.com', '5f4dcc3b5aa765d61d8327deb882cf99');
insert into groups_lookup values (1, 'Finance Team'), (2, 'Managers'), (3, 'All Staff');
insert into users_groups_link values (1, 1, 1), (2, 1, 2), (3, 2, 1), (4, 3, 2), (5, 3, 3);
insert into mime_types values (1, 'text/plain'), (2, 'application/pdf');
insert into permissions values (1, 'ktcore.permissions.read'), (2, 'ktcore.permissions.write'),
	(3, 'ktcore.permissions.delete'), (4, 'ktcore.permissions.security');

-- Descriptor 1 holds Finance Team and Managers, so admin, a member of both, reaches its grants twice.
insert into permission_objects values (1), (2), (3), (4), (5);
insert into permission_descriptors values (1), (2), (3);
insert into permission_descriptor_groups values (1, 1), (1, 2), (2, 2), (3, 3);
insert into permission_assignments values (1, 1, 1, 3),
	(2, 1, 2, 1), (3, 2, 2, 2),
	(4, 1, 3, 3), (5, 2, 3, 3), (6, 3, 3, 2),
	(7, 1, 4, 2), (8, 4, 4, 2),
	(9, 1, 5, 1), (10, 2, 5, 1), (11, 3, 5, 2);

insert into folders values (1, 'Root Folder', null, null, 1, '2020-01-01 09:00:00', null, 1, 1, null, null),
	(2, 'Finance', null, 1, 1, '2020-01-02 10:00:00', null, 1, 2, '1', 'Finance'),
	(3, 'Projects', null, 1, 3, '2020-01-03 11:00:00', null, 3, 3, '1', 'Projects'),
	(4, 'Reports & Budgets', null, 2, 1, '2020-02-01 12:00:00', null, 1, 4, '1,2', 'Finance/Reports & Budgets'),
	(5, 'Archive', null, 3, 3, '2020-02-02 13:00:00', null, 3, 3, '1,3', 'Projects/Archive');

insert into documents values (1, 1, 1, '2020-03-01 08:00:00', 1),
	(2, 2, 2, '2020-03-02 08:30:00', 5),
	(3, 4, 1, '2020-03-03 09:00:00', 4),
	(4, 3, 3, '2020-03-04 09:30:00', 3),
	(5, 5, 3, '2020-03-05 10:00:00', 3),
	(6, 2, 3, '2020-03-06 10:30:00', 1);
insert into document_content_version values (1, 1, 0, '1/1', 'welcome.txt', 1),
	(2, 2, 0, '2/2', 'budget.txt', 1),
	(3, 2, 1, '2/3', 'budget.txt', 1),
	(4, 2, 2, '2/4', 'budget.txt', 1),
	(5, 3, 0, '3/5', 'Q1/Q2 & summary.pdf', 2),
	(6, 4, 0, '4/6', 'plan.txt', 1),
	(7, 5, 0, '5/7', 'old plan.txt', 1),
	(8, 6, 0, '6/8', 'notes.txt', 1);
insert into document_metadata_version values (1, 1, 1, 0, 1, '2020-03-01 08:00:00'),
	(2, 2, 2, 0, 2, '2020-03-02 08:30:00'),
	(3, 2, 3, 1, 1, '2020-04-02 08:30:00'),
	(4, 2, 4, 2, 3, '2020-05-02 08:30:00'),
	(5, 3, 5, 0, 1, '2020-03-03 09:00:00'),
	(6, 4, 6, 0, 3, '2020-03-04 09:30:00'),
	(7, 5, 7, 0, 3, '2020-03-05 10:00:00'),
	(8, 6, 8, 0, 3, '2020-03-06 10:30:00');
