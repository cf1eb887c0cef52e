#!/usr/bin/env python3
# A stand-in for the app's own servers (content, comments, passport, update) and the social sign-in/share APIs.
"""Serves http on 127.0.0.1:80 and, given a PEM with key and certificate as argv[1], https on :443.
Routes on the Host header and the path; state lives in memory, seeded from data.json beside this file."""
import hashlib, html, io, json, os, random, re, ssl, struct, sys, threading, time, traceback, zipfile, zlib
from email.parser import BytesParser
from email.policy import HTTP
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from types import SimpleNamespace
from urllib.parse import parse_qs, quote_plus, unquote, unquote_plus, urlsplit

D = json.load(open(os.path.join(os.path.dirname(os.path.abspath(__file__)), 'data.json'), encoding='utf-8'))
LOCK = threading.Lock()
MEDIA = 'http://att.vallavex.com'
DAY = 86400000


def md5(s):
    return hashlib.md5(s.encode('utf-8')).hexdigest()


def now():
    return int(time.time() * 1000)


def num(q, k, default=0):
    try:
        return int(q.get(k) or default)
    except ValueError:
        return default


def env(status, msg, value=None):
    return {'status': status, 'msg': msg, 'value': value}


def png(path):
    """A 32x32 PNG of one colour, the colour taken from the path."""
    rgb = hashlib.md5(path.encode()).digest()[:3]
    raw = (b'\x00' + rgb * 32) * 32
    chunk = lambda t, d: struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d))
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', 32, 32, 8, 2, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(raw)) + chunk(b'IEND', b''))


def amr(secs):
    """AMR-NB: the magic, then 50 frames a second of 4.75 kbit/s (header 0x04 + 12 bytes)."""
    return b'#!AMR\n' + (b'\x04' + bytes(12)) * (50 * max(1, secs))


def apk():
    buf = io.BytesIO()
    with zipfile.ZipFile(buf, 'w') as z:
        z.writestr('README.txt', 'version %(appversion)s (%(versioncode)s) of the app, from the stand-in server\n' % D['latest'])
    return buf.getvalue()


# ---- state ----
OBS = sorted(D['observations'], key=lambda o: -o['createTime'])
DOCS = {a['title']: a for a in D['articles']}
USERS = {u['userIden']: dict(u, pic='%s/avatar/%s.jpg' % (MEDIA, u['userIden'])) for u in D['users']}
CONNECTS = {(c['connectType'], c['connectId']): c['userIden'] for c in D['connects']}
FILES = {}       # path -> (bytes, content type): uploads and seeded audio
CODES = {}       # phone -> SMS code
VOTES = set()    # (device, comment uuid, optype)
HITS = []        # (doc title, ms) of each doc lookup, for the hot words
COMMENTS = []
APK_PATH = '/download/guancha_%s.apk' % D['latest']['appversion']
FILES[APK_PATH] = (apk(), 'application/vnd.android.package-archive')


def add_comment(app, iden, nick, ctype, content, t, up=0, down=0, ip='127.0.0.1'):
    u = USERS.get(iden)
    c = {'uuid': '%x%04x' % (t, random.randrange(65536)), 'appID': str(app), 'commentType': ctype,
         'content': content, 'userIden': iden, 'userNick': u['nick'] if u else nick,
         'userImg': u['pic'] if u else MEDIA + '/avatar/anonymous.jpg', 'userIp': ip,
         'time': t, 'timeStr': time.strftime('%Y-%m-%d %H:%M', time.localtime(t / 1000)),
         'updateTime': t, 'updateTimeStr': time.strftime('%Y-%m-%d %H:%M', time.localtime(t / 1000)),
         'upComment': up, 'downComment': down, 'totalScore': up + down, 'isTop': 0, 'isValuable': 0,
         'parentUuid': '0', 'productCode': '01032301', 'replyNum': 0}
    COMMENTS.append(c)
    return c


def sound(length, url):
    return json.dumps({'length': length, 'urls': {'2': url}})


for s in D['comments']:
    if 'sound' in s:
        FILES['/sound/' + s['sound']] = (amr(s['length']), 'audio/amr')
        add_comment(s['appID'], s['user'], s.get('nick'), 'SOUND', sound(s['length'], MEDIA + '/sound/' + s['sound']),
                    s['time'], s['up'], s['down'])
    else:
        add_comment(s['appID'], s['user'], s.get('nick'), 'TEXT', s['text'], s['time'], s['up'], s['down'])


# ---- content ----
def count(app):
    return sum(1 for c in COMMENTS if c['appID'] == str(app))


def hot(app):
    return sorted((c for c in COMMENTS if c['appID'] == str(app) and c['totalScore'] > 0),
                  key=lambda c: (-c['totalScore'], -c['time']))


def newest(app):
    return sorted((c for c in COMMENTS if c['appID'] == str(app)), key=lambda c: -c['time'])


def item(o, headline):
    d = {'surveyId': o['surveyId'], 'surveyTitle': o['title'], 'surveyPicUrl': o['picture'],
         'surveyCommentCount': count(o['docId']), 'surveyDesc': o['description'], 'createTime': o['createTime']}
    if headline:
        d['hotComments'] = {'comments': {'items': hot(o['docId'])[:2]}}
    else:
        d['topState'] = o['top']
    return d


def category(name):
    if name == 'all':
        return sorted(OBS, key=lambda o: (-o['top'], -o['createTime']))
    return [o for o in OBS if o['category'] == name]


def paged(r, obs, headline):
    page, size, t = max(1, num(r.q, 'page', 1)), max(1, num(r.q, 'count', 10)), num(r.q, 'time')
    if page == 1 and t and not any(o['createTime'] > t for o in obs):
        return env(2, '没有新数据')
    return env(1, 'ok', [item(o, headline) for o in obs[(page - 1) * size:page * size]])


def toutiaos(r):
    return paged(r, OBS, True)


def surveys(r):
    name = r.q.get('categoryType', '')
    if name not in [c['englishName'] for c in D['categories']]:
        return env(0, '分类不存在')
    return paged(r, category(name), False)


def index(r):
    t = num(r.q, 'time')
    if t and not any(o['createTime'] > t for o in OBS):
        return env(2, '没有新数据')
    return env(1, 'ok', {'catVer': D['catVer'], 'toutiao': dict(D['toutiao'], list=[item(o, True) for o in OBS[:10]]),
                         'category': [dict(c, list=[item(o, False) for o in category(c['englishName'])[:10]])
                                      for c in D['categories']]})


def check_doc(r):
    a = DOCS.get(r.q.get('doc_title', ''))
    if not a:
        return env(0, '词条不存在')
    HITS.append((a['title'], now()))
    return env(1, 'ok', {'doc_comment_count': count(a['docId']), 'doc_id': a['docId']})


def suggest(r):
    q = r.q.get('q', '').strip().lower()
    found = [{'doc': t} for t in DOCS if q and q in t.lower()][:max(1, num(r.q, 'limit', 10))]
    return 200, 'text/javascript; charset=utf-8', '%s(%s)' % (r.q.get('callback') or 'json', json.dumps(found or [{'doc': 'cannotfindmatchword'}]))


def hotword(r):
    t, spans = now(), {'day': 1, 'week': 7, 'month': 30}

    def ranking(p):
        score = {a['title']: a['views'][p] + sum(1 for h, ms in HITS if h == a['title'] and t - ms < spans[p] * DAY)
                 for a in D['articles']}
        return sorted(score, key=lambda k: -score[k])
    rank = {p: ranking(p) for p in spans}
    longer = {'day': 'week', 'week': 'month', 'month': 'month'}
    sign = lambda x: (x > 0) - (x < 0)
    value = {p: [{'keyword': k, 'trend': sign(rank[longer[p]].index(k) - i)} for i, k in enumerate(rank[p][:10])]
             for p in spans}
    return {'state': 1, 'msg': 'ok', 'value': value}


def link(title, path):
    return '<a href="http://www.vallavex.com/%s/%s%s">%s</a>' % (
        path, quote_plus(title), '&from=app' if path == 'gwiki' else '', html.escape(title))


def js(s):
    return s.replace('\\', '\\\\').replace("'", "\\'").replace('</', '<\\/')


PAGE = '<!DOCTYPE html><html><head><meta charset="utf-8"><meta name="viewport" content="width=device-width">' \
       '<title>%s</title><script>%s</script></head><body>%s</body></html>'


def page(title, script, body):
    return 200, 'text/html; charset=utf-8', PAGE % (html.escape(title), script, body), {'Cache-Control': 'max-age=3600'}


def obs_page(r):
    m = re.fullmatch(r'/m/articles/(\d+)\.html', r.path)
    o = next((o for o in OBS if m and o['surveyId'] == int(m.group(1))), None)
    if not o:
        return 404, 'text/plain', 'no such article'
    info = {'comment_count': count(o['docId']), 'title': o['title'], 'summary': re.sub('[{}]', '', o['description']),
            'doc_id': o['docId'], 'surveyDocTitle': o['docTitle'], 'surveyPicUrl': o['picture']}
    script = ("function stopAllSound(){var a=document.getElementsByTagName('audio');for(var i=0;i<a.length;i++)a[i].pause();}\n"
              "window.newComment=function(s){var c=JSON.parse(s).comment,li=document.createElement('li'),l=document.getElementById('comments');"
              "li.textContent=c.userNick+'：'+(c.commentType=='SOUND'?'[语音]':c.content);l.insertBefore(li,l.firstChild);};\n"
              "if(window.guanchaShowAction)guanchaShowAction.getGuanchaInfo('%s');" % js(json.dumps(info, ensure_ascii=False)))
    comments = ''.join('<li>%s：%s</li>' % (html.escape(c['userNick']), '[语音]' if c['commentType'] == 'SOUND'
                                            else html.escape(c['content'])) for c in newest(o['docId'])[:5])
    body = ('<h1>%s</h1><img src="%s/guancha/%d.jpg" onclick="guanchaShowAction.showImg(this.src)">%s'
            '<p>相关词条：%s</p><p><a href="http://www.service.example/">电脑版</a></p><ul id="comments">%s</ul>'
            % (html.escape(o['title']), MEDIA, o['surveyId'], re.sub(r'\[\[(.+?)\]\]', lambda m: link(m[1], 'wiki'), o['body']),
               link(o['docTitle'], 'wiki'), comments))
    return page(o['title'], script, body)


def doc_page(r):
    title = unquote_plus(r.path.split('/', 2)[2].split('&')[0])
    a = DOCS.get(title)
    if not a:
        return 404, 'text/html; charset=utf-8', PAGE % ('', '', '词条不存在')
    script = "if(window.docShowAction){docShowAction.getDocSummary('%s');docShowAction.getDocImageUrl('%s');}" % (
        js(quote_plus(a['summary'])), js(a['image']))
    body = '<h1>%s</h1><img src="%s" onclick="docShowAction.showImg(this.src)"><p>%s</p>%s' % (
        html.escape(title), a['image'], html.escape(a['summary']), re.sub(r'\[\[(.+?)\]\]', lambda m: link(m[1], 'gwiki'), a['body']))
    return page(title, script, body)


def desktop(r):
    body = '<h1>观察</h1><ul>%s</ul><h2>词条</h2><ul>%s</ul>' % (
        ''.join('<li><a href="http://guancha.vallavex.com/m/articles/%d.html">%s</a></li>' % (o['surveyId'], html.escape(o['title'])) for o in OBS),
        ''.join('<li>%s</li>' % link(t, 'wiki') for t in DOCS))
    return page('观察', '', body)


def terms(r):
    return page('用户协议', '', '<h1>用户协议</h1><p>注册即表示同意遵守本站的使用规则，不发布违法和侵权内容。</p>')


# ---- comments ----
def section(items):
    users = [USERS[c['userIden']] for c in items if c['userIden'] in USERS]
    return {'userCardViewInfos': {u['userIden']: u['icon'] for u in users},
            'userSources': {u['userIden']: u['source'] for u in users}, 'comments': {'items': items}}


def held(app):
    return app in {str(o['docId']) for o in OBS} | {str(a['docId']) for a in D['articles']}


def show_all(r):
    if not held(r.q.get('allComment.appID', '')):
        return env(0, '词条不存在')
    value = {}
    for sec, pick in (('hotComment', hot), ('allComment', newest)):
        start, size = num(r.q, sec + '.startIndex'), num(r.q, sec + '.size', 5)
        value[sec] = section(pick(r.q.get(sec + '.appID', ''))[start:start + size])
    return env(1, 'ok', value)


def show(r):
    start, size = num(r.q, 'startIndex'), num(r.q, 'size', 5)
    pick = hot if r.q.get('commentShowType') == '1' else newest
    return env(1, 'ok', section(pick(r.q.get('appID', ''))[start:start + size]))


def publish(r):
    app = r.q.get('appID', '')
    if not held(app):
        return env(0, '词条不存在')
    if r.q.get('usertype') == '0':
        if r.q.get('userid') not in USERS:
            return env(0, '用户不存在，请重新登录')
        iden = r.q['userid']
    else:
        iden = 'rAA**'
    data = r.files.get('sound.content')
    if data:
        path = '/sound/%x.amr' % random.getrandbits(48)
        FILES[path] = (data, 'audio/amr')
        c = add_comment(app, iden, '本地网友', 'SOUND', sound(num(r.q, 'sound.length', 1), MEDIA + path), now(), ip=r.ip)
    elif r.q.get('content', '').strip():
        c = add_comment(app, iden, '本地网友', 'TEXT', r.q['content'].strip(), now(), ip=r.ip)
    else:
        return env(0, '评论内容不能为空')
    u = USERS.get(iden)
    return env(1, 'ok', {'comment': c, 'userInfoCard': u['icon'] if u else '0,0,0,0', 'userSource': u['source'] if u else ''})


def score(r):
    c = next((c for c in COMMENTS if c['uuid'] == r.q.get('uuid')), None)
    op = r.q.get('optype', '')
    if not c or op not in ('0', '1', '2', '3'):
        return env(0, '评论不存在' if not c else '操作类型错误')
    key = (r.q.get('userid', ''), c['uuid'], op)
    if key in VOTES:
        return env(-1, '您已经执行过该操作')
    VOTES.add(key)
    n = 3 if op == '3' else 1
    c['downComment' if op == '0' else 'upComment'] += n
    c['totalScore'] += n
    c['updateTime'] = now()
    return env(1, 'ok', {'comment_behavior_score': n})


# ---- passport and account ----
def find(login):
    return next((u for u in USERS.values() if login and login in (u['phone'], u['email'], u['nick'])), None)


def logged_in(u, msg='登录成功'):
    return env(1, msg, {'hduser': md5(u['userIden'] + str(random.random())), 'userId': u['userId'],
                        'userIden': u['userIden'], 'userNick': u['nick']})


def new_user(nick, phone='', password=''):
    n = len(USERS) + 1
    u = {'userId': str(1000 + n), 'userIden': 'rBA%04d' % n, 'nick': nick, 'phone': phone, 'email': '',
         'password': password, 'gender': '0', 'icon': '0,0,0,0', 'source': '', 'pic': '%s/avatar/rBA%04d.jpg' % (MEDIA, n)}
    USERS[u['userIden']] = u
    return u


def exists(r):
    return env(0, '账号已存在') if find(r.q.get('email')) else env(1, '账号不存在')


def login(r):
    u = find(r.q.get('email'))
    if not u or not u['password'] or u['password'].lower() != r.q.get('password', '').lower():
        return env(0, '用户名或密码错误')
    return logged_in(u)


def capcha(r):
    phone, kind = r.q.get('phone', ''), r.q.get('capchaType')
    if not re.fullmatch(r'1\d{10}', phone):
        return env(0, '手机号码格式不正确')
    if kind == 'Register' and find(phone):
        return env(0, '该手机号已注册')
    if kind == 'FindPassword' and not find(phone):
        return env(0, '该手机号尚未注册')
    CODES[phone] = '%06d' % random.randrange(10 ** 6)
    print('SMS code for %s (%s): %s' % (phone, kind, CODES[phone]), flush=True)
    return env(1, '验证码已发送')


def code_ok(phone, code):
    return bool(code) and CODES.get(phone) == code


def register(r):
    phone, pw, nick = r.q.get('email', ''), r.q.get('password', ''), r.q.get('nick', '').strip()
    if not code_ok(phone, r.q.get('capcha')):
        return env(0, '验证码错误')
    if find(phone):
        return env(0, '该手机号已注册')
    if not pw or not nick:
        return env(0, '密码和昵称不能为空')
    if find(nick):
        return env(0, '昵称已被使用')
    del CODES[phone]
    return logged_in(new_user(nick, phone, md5(pw)), '注册成功')


def get_pwd(r):
    phone, pw, u = r.q.get('phone', ''), r.q.get('password', ''), find(r.q.get('phone'))
    if not code_ok(phone, r.q.get('capcha')):
        return env(0, '验证码错误')
    if not u or not pw:
        return env(0, '该手机号尚未注册' if not u else '密码不能为空')
    del CODES[phone]
    u['password'] = md5(pw)
    return env(1, '密码重置成功')


def signed(r, url, keys):
    """The app signs a request with the MD5 of its URL, the values of keys in order and its key."""
    return r.q.get('sign') == md5(url + ''.join(r.q.get(k, '') for k in keys) + 'YOUR_PRIVATE_KEY')


def modify_pwd(r):
    u, new = USERS.get(r.q.get('userIden')), r.q.get('newPassport', '')
    if not signed(r, 'https://passport.example/mobile/modifyPassword.do',
                  ('id', 'mobileType', 'newPassport', 'newPassport2', 'oldPassport', 'sourceId', 'userIden')):
        return env(0, '签名错误')
    if not u:
        return env(0, '用户不存在，请重新登录')
    if u['password'].lower() != md5(r.q.get('oldPassport', '')):
        return env(0, '原密码错误')
    if not new or new != r.q.get('newPassport2'):
        return env(0, '两次输入的新密码不一致')
    u['password'] = md5(new)
    return env(1, '密码修改成功')


def connect_login(r):
    if not r.q.get('connectId') or not r.q.get('connectType'):
        return env(0, '参数错误')
    iden = CONNECTS.get((r.q['connectType'], r.q['connectId']))
    return logged_in(USERS[iden]) if iden else env(1, '账号未绑定')


def connect_register(r):
    key, nick = (r.q.get('connectType', ''), r.q.get('connectId', '')), r.q.get('nick', '').strip()
    if key in CONNECTS:
        return logged_in(USERS[CONNECTS[key]])
    if not all(key) or not nick:
        return env(0, '昵称不能为空' if all(key) else '参数错误')
    if find(nick):
        return env(0, '昵称已被使用')
    u = new_user(nick)
    CONNECTS[key] = u['userIden']
    return logged_in(u, '注册成功')


def user_info(r):
    u = USERS.get(r.q.get('user_iden'))
    if not u:
        return env(0, '用户不存在')
    return env(1, 'ok', {'user_nick': u['nick'], 'user_gender': u['gender'], 'user_icon': u['icon'], 'user_pic_url': u['pic']})


def edit_icon(r):
    u, data = USERS.get(r.q.get('user_iden')), r.files.get('user_pic_data')
    if not u or not data:
        return env(0, '用户不存在' if not u else '没有收到头像图片')
    path = '/avatar/%s-%x.jpg' % (u['userIden'], now())
    FILES[path] = (data, 'image/jpeg')
    u['pic'] = MEDIA + path
    return env(1, 'ok', u['pic'])


def latest():
    v = dict(D['latest'], downloadurl='https://appserver.wiki-portal.example' + APK_PATH, filesize=str(len(FILES[APK_PATH][0])))
    v['versioncode'] = str(v['versioncode'])
    return v


def app_update(r):
    if num(r.q, 'versioncode') < D['latest']['versioncode']:
        return env(1, '有新版本', latest())
    return env(2, '当前已是最新版本')


def app_connect(r):
    return env(1, 'ok', latest())


# ---- social sign-in and share (stand-ins) ----
def token_uid(tok):
    return tok[2:].split('.')[0] if tok and tok.startswith('tk') and '.' in tok else None


def authorize(r):
    back = r.q.get('redirect_uri', '')
    back = unquote(back) if back.startswith('http%3A') else back
    if not back:
        return 400, 'text/plain', 'redirect_uri missing'
    if r.q.get('deny'):  # the user refuses: the error goes back in the query
        return 302, 'text/plain', '', {'Location': back + ('&' if '?' in back else '?') + 'error=access_denied'}
    uid = r.q.get('account') or D['oauth'][r.host]  # the page signs in its seeded user, or the account the user gives it
    frag = 'access_token=tk%s.%x==&expires_in=86400&uid=%s&openid=%s' % (uid, random.getrandbits(48), uid, uid)
    return 302, 'text/plain', '', {'Location': back + '#' + frag}


def qq_me(r):
    uid = token_uid(r.q.get('access_token'))
    body = {'client_id': '', 'openid': uid} if uid else {'error': 100016, 'error_description': 'access token check failed'}
    return 200, 'text/plain', 'callback( %s );' % json.dumps(body)


def renren(r):
    uid = token_uid(r.q.get('access_token'))
    if not uid:
        return {'error_code': 2002, 'error_msg': 'invalid access_token'}
    if r.q.get('method') == 'users.getInfo':
        return [{'uid': uid, 'name': 'renren' + uid}]
    if r.q.get('method') == 'feed.publishFeed':
        return {'post_id': random.randrange(1, 10 ** 9)}
    return {'error_code': 3, 'error_msg': 'unknown method'}


def weibo_post(r):
    if not token_uid(r.q.get('access_token')):
        return {'error': 'invalid_access_token', 'error_code': 21332}
    if r.path.endswith('upload.json') and not r.files.get('pic'):
        return {'error': 'pic is required', 'error_code': 20006}
    n = random.randrange(1, 10 ** 15)
    return {'id': n, 'idstr': str(n), 'text': r.q.get('status', '')}


def tqq_post(r):
    if not token_uid(r.q.get('access_token')):
        return {'ret': 3, 'errcode': 1, 'msg': 'access token error'}
    if r.path.endswith('add_pic_url') and not r.q.get('pic_url'):
        return {'ret': 1, 'errcode': 1, 'msg': 'pic_url is required'}
    return {'ret': 0, 'errcode': 0, 'msg': 'ok', 'data': {'id': str(random.randrange(1, 10 ** 12)), 'time': int(time.time())}}


def callback_page(r):
    return page('授权', '', '<p>授权完成，正在返回应用。</p>')


ROUTES = {
    ('api.wiki-app.example', '/mobile/toutiaoIndex.do'): index,
    ('api.wiki-app.example', '/mobile/toutiaos.do'): toutiaos,
    ('api.welnetro.com', '/mobile/baikeSurveys.do'): surveys,
    ('api.welnetro.com', '/checkExistDoc.do'): check_doc,
    ('www.suggest.example', '/SearchSuggest.do'): suggest,
    ('api.service.example', '/hotword.do'): hotword,
    ('api.comments.example', '/comment/showAll.do'): show_all,
    ('api.comments.example', '/comment/show.do'): show,
    ('api.comments.example', '/comment/publishComment.do'): publish,
    ('api.comments.example', '/comment/commentScore.do'): score,
    ('api.service.example', '/comment/commentScore.do'): score,
    ('api.example-host.example', '/comment/commentScore.do'): score,
    ('passport.example', '/mobile/login.do'): login,
    ('passport.encyclopedia.example', '/mobile/login.do'): login,
    ('passport.example', '/mobile/mobilecapcha.do'): capcha,
    ('passport.example', '/mobile/registerAndLogin.do'): register,
    ('passport.example', '/mobile/getPwd.do'): get_pwd,
    ('passport.example', '/mobile/modifyPassword.do'): modify_pwd,
    ('passport.encyclopedia.example', '/isExistRegister.do'): exists,
    ('passport.encyclopedia.example', '/mobile/connectLogin.do'): connect_login,
    ('passport.service.example', '/mobile/connectRegisterAndLogin.do'): connect_register,
    ('api.wiki-portal.example', '/mobile/userInfo.do'): user_info,
    ('api.wiki-portal.example', '/mobile/editUserIcon.do'): edit_icon,
    ('appserver.wiki-portal.example', '/appupdate.do'): app_update,
    ('updates.example', '/appconnect.do'): app_connect,
    ('appserver.example', '/appconnect.do'): app_connect,
    ('api.weibo.com', '/oauth2/authorize'): authorize,
    ('graph.qq.com', '/oauth2.0/authorize'): authorize,
    ('openapi.qzone.qq.com', '/oauth/show'): authorize,
    ('graph.renren.com', '/oauth/authorize'): authorize,
    ('open.t.qq.com', '/cgi-bin/oauth2/authorize'): authorize,
    ('graph.qq.com', '/oauth2.0/me'): qq_me,
    ('api.renren.com', '/restserver.do'): renren,
    ('api.weibo.com', '/2/statuses/update.json'): weibo_post,
    ('upload.api.weibo.com', '/2/statuses/upload.json'): weibo_post,
    ('open.t.qq.com', '/api/t/add'): tqq_post,
    ('open.t.qq.com', '/api/t/add_pic_url'): tqq_post,
}
PREFIXES = [('guancha.vallavex.com', '/m/articles/', obs_page), ('www.vallavex.com', '/gwiki/', doc_page),
            ('www.vallavex.com', '/wiki/', doc_page), ('www.service.example', '/', desktop), ('www.portal.example', '/', desktop),
            ('www.encyclopedia.example', '/', terms), ('graph.renren.com', '/oauth/login_success', callback_page),
            ('www.wiki.example', '/', callback_page), ('passport.wiki.example', '/', callback_page),
            ('passport.portal.example', '/', callback_page)]


def route(r):
    amr_of_mp3 = r.path[:-4] + '.amr' if r.path.endswith('.mp3') else None
    if r.path in FILES or amr_of_mp3 in FILES:
        data, ctype = FILES.get(r.path) or FILES[amr_of_mp3]
        return 200, ctype, data
    if re.search(r'\.(jpe?g|png|gif)$', r.path, re.I):
        return 200, 'image/png', png(r.path)
    fn = ROUTES.get((r.host, r.path)) or next((f for h, p, f in PREFIXES if h == r.host and r.path.startswith(p)), None)
    return fn(r) if fn else (404, 'text/plain', 'not found')


class Handler(BaseHTTPRequestHandler):
    protocol_version = 'HTTP/1.1'

    def do_GET(self):
        body = self.rfile.read(int(self.headers.get('Content-Length') or 0))
        while self.headers.get('Transfer-Encoding', '').lower() == 'chunked':
            n = int(self.rfile.readline().split(b';')[0], 16)
            body += self.rfile.read(n)
            self.rfile.readline()
            if not n:
                break
        url = urlsplit(self.path)
        q = {k: v[0] for k, v in parse_qs(url.query, keep_blank_values=True).items()}
        files, ctype = {}, self.headers.get('Content-Type', '')
        if ctype.startswith('application/x-www-form-urlencoded'):
            q.update((k, v[0]) for k, v in parse_qs(body.decode('utf-8', 'replace'), keep_blank_values=True).items())
        elif ctype.startswith('multipart/form-data'):
            msg = BytesParser(policy=HTTP).parsebytes(b'Content-Type: ' + ctype.encode() + b'\r\n\r\n' + body)
            for part in msg.iter_parts():
                name, data = part.get_param('name', header='content-disposition'), part.get_payload(decode=True) or b''
                if part.get_filename() is not None:
                    files[name] = data
                else:
                    q[name] = data.decode('utf-8', 'replace')
        host = (self.headers.get('Host') or url.hostname or '').split(':')[0].lower()
        try:
            with LOCK:
                res = route(SimpleNamespace(host=host, path=url.path, q=q, files=files, ip=self.client_address[0]))
        except Exception:
            traceback.print_exc(file=sys.stdout)
            res = 500, 'text/plain', 'server error'
        if not isinstance(res, tuple):
            res = 200, 'application/json; charset=utf-8', json.dumps(res)
        code, ctype, data, headers = (res + ({},))[:4]
        data = data.encode('utf-8') if isinstance(data, str) else data
        self.send_response(code)
        for k, v in dict(headers, **{'Content-Type': ctype, 'Content-Length': str(len(data))}).items():
            self.send_header(k, v)
        self.end_headers()
        self.wfile.write(data)

    do_POST = do_GET

    def log_request(self, code='-', size='-'):
        tls = 'https://' if isinstance(self.connection, ssl.SSLSocket) else ''
        print('%s %s%s %s -> %s' % (self.client_address[0], tls, self.headers.get('Host', '-'), self.requestline, code), flush=True)

    def log_message(self, fmt, *args):
        print(fmt % args, flush=True)


class TLSServer(ThreadingHTTPServer):
    context = None

    def finish_request(self, request, client_address):
        # The handshake runs in the request's own thread, so a slow client does not hold up the others.
        super().finish_request(self.context.wrap_socket(request, server_side=True), client_address)

    def handle_error(self, request, client_address):
        print('%s TLS/connection error: %s' % (client_address[0], sys.exc_info()[1]), flush=True)


def main():
    servers = [ThreadingHTTPServer(('127.0.0.1', 80), Handler)]
    if len(sys.argv) > 1:
        tls = TLSServer(('127.0.0.1', 443), Handler)
        tls.context = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
        tls.context.load_cert_chain(sys.argv[1])
        servers.append(tls)
    for s in servers[1:]:
        threading.Thread(target=s.serve_forever, daemon=True).start()
    print('serving http on 127.0.0.1:80%s' % (' and https on 127.0.0.1:443' if len(servers) > 1 else ''), flush=True)
    servers[0].serve_forever()


if __name__ == '__main__':
    main()
