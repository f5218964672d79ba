// Web guest of the group text chat: polls the server for packets and posts typed lines, both as
// KGTC batches (see GtcCodec) in the "message" parameter.
var isDEBUG = false;
var TRACE_MODE = 'none';
var gtc = { uid: 0, sid: '0', next: 1, timer: null, users: {}, stopped: false };

function gtcEscape(s) {
  return String(s).replace(/&/g, '&amp;').replace(/</g, '&lt;').replace(/>/g, '&gt;').replace(/"/g, '&quot;');
}

function gtcPacket(payload) {
  return '<packet class="client" id="' + (gtc.next++) + '" time="' + new Date().getTime() + '" uid="' + gtc.uid
    + '" sid="' + gtc.sid + '">' + payload + '</packet>';
}

function gtcRequest(packets) {
  var xhr = new XMLHttpRequest();
  xhr.open('GET', '?message=' + encodeURIComponent('<kgtc>' + packets + '</kgtc>'), true);
  xhr.onreadystatechange = function() {
    if (xhr.readyState == 4 && xhr.status == 200) gtcReceive(xhr.responseText);
  };
  xhr.send(null);
}

function gtcPoll() {
  if (!gtc.stopped) gtcRequest(gtcPacket('<data count="20"/>'));
}

function gtcStart(uid, sid, interval) {
  gtc.uid = uid;
  gtc.sid = sid;
  gtcPoll();
  gtc.timer = setInterval(gtcPoll, interval);
}

function gtcSend() {
  var field = document.getElementById('gtc-text');
  if (field.value.length > 0) {
    gtcRequest(gtcPacket('<text>' + gtcEscape(gtcEscape(field.value)) + '</text>') + gtcPacket('<data count="20"/>'));
    field.value = '';
  }
  return false;
}

function gtcAppend(html) {
  var history = document.getElementById('gtc-history');
  var line = document.createElement('div');
  if (document.getElementById('gtc-times').checked) {
    html = '<span class="gtc-time">[' + new Date().toLocaleTimeString() + ']</span> ' + html;
  }
  line.innerHTML = html;
  history.appendChild(line);
  history.scrollTop = history.scrollHeight;
}

function gtcShowUsers() {
  var list = document.getElementById('gtc-list');
  var count = 0;
  list.innerHTML = '';
  for (var id in gtc.users) {
    var li = document.createElement('li');
    li.textContent = gtc.users[id].name;
    if (gtc.users[id].owner) li.className = 'owner';
    list.appendChild(li);
    count++;
  }
  document.getElementById('gtc-count').textContent = count;
}

function gtcReceive(text) {
  var doc = new DOMParser().parseFromString(text, 'application/xml');
  var packets = doc.getElementsByTagName('packet');
  for (var i = 0; i < packets.length; i++) {
    var p = packets[i];
    var uid = p.getAttribute('uid');
    var payload = p.firstElementChild;
    if (!payload) continue;
    var body = payload.textContent;
    switch (payload.tagName) {
    case 'init':
    case 'message':
      gtcAppend(body);
      break;
    case 'chat':
      var sender = gtc.users[uid];
      gtcAppend(payload.getAttribute('blank') == 'true' || !sender ? body
        : '<b>' + gtcEscape(sender.name) + ':</b> ' + body);
      break;
    case 'user':
      var event = payload.getAttribute('event');
      if (event == '2') delete gtc.users[uid];
      else gtc.users[uid] = { name: payload.getAttribute('name'), owner: payload.getAttribute('owner') == 'true' };
      gtcShowUsers();
      if (body.length > 0) gtcAppend(body);
      break;
    case 'ping':
      document.getElementById('gtc-history').innerHTML = '';
      break;
    case 'disconnect':
      gtcAppend(body);
      gtc.stopped = true;
      clearInterval(gtc.timer);
      break;
    }
  }
  if (parseInt(doc.documentElement.getAttribute('left') || '0') > 0) gtcPoll();
}
