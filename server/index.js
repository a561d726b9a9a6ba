// The app's Parse backend: parse-server on PostgreSQL + PostGIS, files on disk.
const express = require('express');
const path = require('path');
const { ParseServer } = require('parse-server');
const FSFilesAdapter = require('@parse/fs-files-adapter');

const port = Number(process.env.PORT) || 1337;
const mountPath = '/parse';

async function main() {
  const server = new ParseServer({
    databaseURI: process.env.DATABASE_URI || 'postgres://dortaren:dortaren@127.0.0.1:5432/dortaren',
    appId: 'YOUR_PARSE_APPLICATION_ID',
    clientKey: 'YOUR_PARSE_CLIENT_KEY',
    masterKey: process.env.MASTER_KEY || 'dortaren-master-key',
    masterKeyIps: ['127.0.0.1', '::1'],
    serverURL: `http://127.0.0.1:${port}${mountPath}`,
    cloud: path.join(__dirname, 'cloud', 'main.js'),
    filesAdapter: new FSFilesAdapter(),
    allowClientClassCreation: true,
    fileUpload: { enableForPublic: true },
  });
  await server.start();
  const app = express();
  app.use(mountPath, server.app);
  app.listen(port, '127.0.0.1', () => console.log(`parse-server on http://127.0.0.1:${port}${mountPath}`));
}

main().catch((e) => { console.error(e); process.exit(1); });
