-- Tables of the server. permissionRole holds PermissionRole's code; the default group is row -1.
CREATE TABLE IF NOT EXISTS user (
    userID INT PRIMARY KEY,
    username VARCHAR(255) NOT NULL,
    firstname VARCHAR(255),
    lastname VARCHAR(255),
    password VARCHAR(255),
    profilePic LONGBLOB,
    lastLogout TIMESTAMP NULL
);

CREATE TABLE IF NOT EXISTS groups (
    groupID INT AUTO_INCREMENT PRIMARY KEY,
    groupname VARCHAR(255) NOT NULL
);

INSERT IGNORE INTO groups (groupID, groupname) VALUES (-1, 'default');

CREATE TABLE IF NOT EXISTS UserInGroup (
    userID INT NOT NULL,
    groupID INT NOT NULL,
    permissionRole INT NOT NULL
);

CREATE TABLE IF NOT EXISTS messages (
    messageID INT AUTO_INCREMENT PRIMARY KEY,
    content TEXT,
    userID INT,
    groupID INT,
    timestamp DATETIME(3),
    filename VARCHAR(255),
    extension LONGBLOB,
    ServerStatus VARCHAR(64)
);

CREATE TABLE IF NOT EXISTS pollData (
    pollID INT AUTO_INCREMENT PRIMARY KEY,
    groupID INT NOT NULL,
    pollDescription TEXT,
    pollExpires DATE
);

CREATE TABLE IF NOT EXISTS votes (
    pollID INT NOT NULL,
    userID INT NOT NULL,
    vote BOOLEAN
);

CREATE TABLE IF NOT EXISTS tasks (
    taskID INT PRIMARY KEY,
    groupID INT NOT NULL,
    title VARCHAR(255),
    content TEXT,
    date DATE,
    finishingDate DATE,
    state VARCHAR(32),
    userID INT
);
