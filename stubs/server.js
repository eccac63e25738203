// Stand-in for the app's web API (mobileapi.php, mobileapi_profile.php, check_version.php and
// the push device register), over TLS on port 443 of this machine, with server.p12 beside this
// file as its certificate; port 80 serves only the assets (the terms page and images). Content comes from data.json beside
// this file; code requests, profiles, likes, reads, e-mail counts, full-text requests and push
// ids are kept while it runs. Device activation stays in force: no code is ever accepted and no
// device is ever reported as activated. Run: node stubs/server.js
'use strict';
const http = require('http');
const https = require('https');
const fs = require('fs');
const path = require('path');

const data = JSON.parse(fs.readFileSync(path.join(__dirname, 'data.json'), 'utf8'));
const pending = new Map();   // imei -> code request
const profiles = new Map();  // imei -> profile
const likes = new Map();     // imei -> Set of nid
const reads = new Map();     // imei -> Set of nid
const emailCounts = new Map(); // nid -> shares
const fullTextRequests = [];
const pushIds = new Map();   // imei -> registration id
let lastUid = 0;

function setOf(map, key) {
  if (!map.has(key)) map.set(key, new Set());
  return map.get(key);
}

function abstractRow(a) {
  return { nid: a.nid, title: a.title, journal: a.journal, issue: a.issue, page: a.page };
}

function missingField(req, fields) {
  return fields.find((f) => !req[f] || req[f] === '0');
}

function qualificationTitle(id) {
  const q = data.qualifications.find((q) => q.id === String(id));
  return q ? q.qualification : '';
}

function list(req) {
  switch (req.opcode) {
    case 'all':
      return data.abstracts.filter((a) => a.category === req.category
        && (req.subcategory === 'All' || a.subcategory === req.subcategory)).map(abstractRow);
    case 'favorite': {
      const inCategory = (row) => row.category === req.category && row.subcategory === req.subcategory;
      if (req.field_application === 'Medio') {
        return data.medico_legal.filter(inCategory)
          .map((m) => ({ nid: m.nid, title: m.title, title_q: m.title_q }));
      }
      return data.abstracts.filter(inCategory).map(abstractRow);
    }
    case 'medio_legal':
      return data.medico_legal.map((m) => ({ nid: m.nid, title: m.title, notification: m.notification }));
    case 'trauma_video':
      return data.videos;
    default:
      return [];
  }
}

function api(req) {
  const imei = req.imei || '';
  switch (req.type) {
    case 'authenticate':
      return [{ authenticate: pending.has(imei) ? '2' : '0' }];
    case 'regcode':
      return { reg_code: '0' };
    case 'menu':
      return data.menus.filter((m) => m.field_application === req.field_application)
        .map((m) => ({ category: m.category, subcategory: m.subcategory, menuname: m.menuname }));
    case 'qualification':
      return data.qualifications;
    case 'banner':
      return data.banners;
    case 'trauma_home_menu':
      return data.home_menu;
    case 'list':
      return list(req);
    case 'abstract_liked': {
      const liked = setOf(likes, imei);
      return data.abstracts.filter((a) => liked.has(a.nid)).map(abstractRow);
    }
    case 'read_list':
      return [...setOf(reads, imei)].map((nid) => ({ nid }));
    case 'abstract_description':
      return data.abstracts.filter((a) => a.nid === req.nid).map((a) => ({
        title: a.title, journal: a.journal, page_no: a.page, issue_no: a.issue, topic: a.topic,
        authors: a.authors, institution: a.institution, abstract: a.abstract,
        introduction: a.introduction, material_methods: a.material_methods, results: a.results,
        conclusions: a.conclusions, keywords: a.keywords,
      }));
    case 'full_article':
      fullTextRequests.push({ imei, nid: req.nid });
      return [{ message: 'Your request for the full text article has been received.' }];
    case 'search_abstract': {
      const words = String(req.keywords || '').toLowerCase();
      return data.abstracts.filter((a) => [a.title, a.journal, a.authors, a.abstract, a.keywords]
        .join(' ').toLowerCase().includes(words)).map(abstractRow);
    }
    case 'detail':
      return data.medico_legal.filter((m) => m.nid === req.nid).map((m) => ({
        title: m.title, notification: m.notification, summary: m.summary, details: m.details,
      }));
    case 'calendar':
      return data.events;
    case 'profile': {
      const p = profiles.get(imei);
      return { 0: p ? [p] : [], qualification: data.qualifications };
    }
    default:
      return [{ status: '0', message: 'Unknown request' }];
  }
}

function profileApi(req) {
  const imei = req.imei || '';
  switch (req.type) {
    case 'abstract_read':
      setOf(reads, imei).add(req.nid);
      return [{ status: '1' }];
    case 'abstract_like': {
      const liked = setOf(likes, imei);
      if (liked.delete(req.nid)) return [{ like: '0', message: 'Removed from your favourites.' }];
      liked.add(req.nid);
      return [{ like: '1', message: 'Added to your favourites.' }];
    }
    case 'email_count':
      emailCounts.set(req.nid, (emailCounts.get(req.nid) || 0) + 1);
      return [{ mail: '1' }];
    case 'temp_profile': {
      const missing = missingField(req, ['imei', 'user_name', 'qualification', 'user_email',
        'user_mobile', 'city', 'affiliation', 'here_about_us']);
      if (missing) return [{ status: '0', message: 'Please fill in ' + missing + '.' }];
      pending.set(imei, req);
      return [{ status: '1', message: 'Your request has been sent. You will receive your activation code shortly.' }];
    }
    case 'profile': {
      const missing = missingField(req, ['imei', 'user_name', 'user_email', 'user_mobile', 'city', 'affiliation']);
      if (missing) return [{ status: '0', message: 'Please fill in ' + missing + '.' }];
      const old = profiles.get(imei);
      const uid = req.uid || (old ? old.uid : String(++lastUid));
      profiles.set(imei, {
        uid, name: req.user_name, affiliation: req.affiliation, city: req.city,
        email: req.user_email, mobile: req.user_mobile, reg_no: req.reg_no || '',
        qualification: qualificationTitle(req.qualification), sex: req.user_sex || '',
      });
      return [{ status: '1', message: old ? 'Your profile has been updated.' : 'Your profile has been saved.' }];
    }
    default:
      return [{ status: '0', message: 'Unknown request' }];
  }
}

function registerDevice(req) {
  if (!req.imei || !req.regId) return [{ status: '0' }];
  pushIds.set(req.imei, req.regId);
  return [{ status: '1' }];
}

function answer(pathname, req) {
  switch (pathname) {
    case '/mobileapi.php': return api(req);
    case '/mobileapi_profile.php': return profileApi(req);
    case '/assets/check_version.php': return [data.version];
    case '/device_register_alemorthotrauma.php': return registerDevice(req);
    default: return null;
  }
}

const TYPES = { '.png': 'image/png', '.html': 'text/html' };

function handle(request, response) {
  const pathname = new URL(request.url, 'http://localhost').pathname;
  if (request.method === 'GET') {
    const file = path.join(__dirname, 'assets', path.basename(pathname));
    if (pathname.startsWith('/assets/') && fs.existsSync(file)) {
      response.writeHead(200, { 'Content-Type': TYPES[path.extname(file)] || 'application/octet-stream' });
      response.end(fs.readFileSync(file));
    } else {
      response.writeHead(404);
      response.end();
    }
    return;
  }
  if (!request.socket.encrypted) {
    response.writeHead(403);
    response.end();
    return;
  }
  let body = '';
  request.on('data', (chunk) => { body += chunk; });
  request.on('end', () => {
    let req;
    try {
      req = body ? JSON.parse(body) : {};
    } catch (e) {
      response.writeHead(400);
      response.end();
      return;
    }
    const result = answer(pathname, req);
    console.log(request.method, pathname, req.type || '', '->', JSON.stringify(result));
    response.writeHead(result ? 200 : 404, { 'Content-Type': 'application/json' });
    response.end(result ? JSON.stringify(result) : '');
  });
}

http.createServer(handle).listen(80, '127.0.0.1');
https.createServer({ pfx: fs.readFileSync(path.join(__dirname, 'server.p12')), passphrase: 'stand-in' }, handle)
  .listen(443, '127.0.0.1', () => console.log('web API stand-in on https://127.0.0.1:443'));
