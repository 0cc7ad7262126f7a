// STAND-IN for libecxenginejni, the native EDI engine behind com.alrelix.shared.jni.xdata.
// The real engine is another product and cannot be had; this plain replacement lets the
// project's Java code run. It follows ../shared/standin.md: it reads X12 interchanges, a guideline
// in its own plain text format (one entry a line: ID REQ MAXUSE [USERREQ]), writes and reads the
// XData form, and computes every answer from what it is given. It is not the real engine.
#include <jni.h>
#include "com_alrelix_shared_jni_xdata_CParserData.h"
#include "com_alrelix_shared_jni_xdata_CRawData.h"
#include "com_alrelix_shared_jni_xdata_DataHelper.h"
#include "com_alrelix_shared_jni_xdata_Ecs2Tgl.h"
#include "com_alrelix_shared_jni_xdata_GdlNodeProperties.h"
#include "com_alrelix_shared_jni_xdata_GuidelineHelper.h"
#include "com_alrelix_shared_jni_xdata_IAckCreator.h"
#include "com_alrelix_shared_jni_xdata_IAudit.h"
#include "com_alrelix_shared_jni_xdata_IDataNode.h"
#include "com_alrelix_shared_jni_xdata_IDataSplitter.h"
#include "com_alrelix_shared_jni_xdata_IECActionError.h"
#include "com_alrelix_shared_jni_xdata_IECXEngine.h"
#include "com_alrelix_shared_jni_xdata_IGdlBase.h"
#include "com_alrelix_shared_jni_xdata_ILogicalDataReporter.h"
#include "com_alrelix_shared_jni_xdata_ILogicalDataStreamer.h"
#include "com_alrelix_shared_jni_xdata_INativeToXData.h"
#include "com_alrelix_shared_jni_xdata_ISimpleRawData.h"
#include "com_alrelix_shared_jni_xdata_IXDataCreator.h"
#include "com_alrelix_shared_jni_xdata_IXDataToNative.h"
#include "com_alrelix_shared_jni_xdata_IXEUnknown.h"
#include "com_alrelix_shared_jni_xdata_JniSelector.h"
#include "com_alrelix_shared_jni_xdata_XESystem.h"

#include <algorithm>
#include <deque>
#include <fstream>
#include <map>
#include <memory>
#include <mutex>
#include <sstream>
#include <string>
#include <type_traits>
#include <vector>

using str = std::u16string;
using std::make_shared;
using std::shared_ptr;
using Pairs = std::vector<std::pair<str, str>>;
using Params = std::map<str, str>;

#define FN(ret, name) extern "C" JNIEXPORT ret JNICALL Java_com_alrelix_shared_jni_xdata_##name
#define CLS(name) "com/alrelix/shared/jni/xdata/" name

enum { ACTION_VALIDATE = 0x4, ACTION_XD = 0x8, ACTION_NATIVE = 0x8, ACTION_XD_COMMIT = 0x10, ACTION_NOCOMMIT = 0x20,
       ACTION_NOERRREPORT = 0x100, ACTION_SHORTERRREPORT = 0x400 };
enum { E_HANDLE = 1, E_FILE = 2, E_INPUT = 3, E_RANGE = 4, E_NOTSET = 5 };

// ---------------------------------------------------------------- strings and errors
struct Err { int code; str text; };
struct Pending {};  // a Java exception is pending: unwind to the JNI entry

[[noreturn]] static void fail(int code, const str& text) { throw Err{code, text}; }

static str A(const std::string& s) {  // bytes, one char each (ISO-8859-1)
    str r;
    for (unsigned char c : s) r += char16_t(c);
    return r;
}
static str num(long long n) { return A(std::to_string(n)); }
static std::string U8(const str& s) {
    std::string r;
    for (char16_t c : s) {
        if (c < 0x80) r += char(c);
        else if (c < 0x800) { r += char(0xC0 | (c >> 6)); r += char(0x80 | (c & 0x3F)); }
        else { r += char(0xE0 | (c >> 12)); r += char(0x80 | ((c >> 6) & 0x3F)); r += char(0x80 | (c & 0x3F)); }
    }
    return r;
}
static str fromU8(const std::string& b, size_t i = 0) {
    str r;
    while (i < b.size()) {
        unsigned char c = b[i];
        unsigned cp = c, more = 0;
        if (c >= 0xF0) { cp = c & 0x07; more = 3; } else if (c >= 0xE0) { cp = c & 0x0F; more = 2; }
        else if (c >= 0xC0) { cp = c & 0x1F; more = 1; }
        for (++i; more && i < b.size(); --more, ++i) cp = (cp << 6) | (b[i] & 0x3F);
        if (cp >= 0x10000) { cp -= 0x10000; r += char16_t(0xD800 + (cp >> 10)); r += char16_t(0xDC00 + (cp & 0x3FF)); }
        else r += char16_t(cp);
    }
    return r;
}
static str esc(const str& s) {
    str r;
    for (char16_t c : s) {
        if (c == u'&') r += u"&amp;"; else if (c == u'<') r += u"&lt;"; else if (c == u'>') r += u"&gt;";
        else if (c == u'"') r += u"&quot;"; else if (c == u'\'') r += u"&apos;";
        else if (c < 0x20) r += u"&#" + num(c) + u";"; else r += c;
    }
    return r;
}
static str attr(const str& name, const str& value) { return u" " + name + u"=\"" + esc(value) + u"\""; }
static std::vector<str> split(const str& s, char16_t sep) {
    std::vector<str> r(1);
    for (char16_t c : s) if (c == sep) r.emplace_back(); else r.back() += c;
    return r;
}
static str trim(const str& s) {
    size_t b = s.find_first_not_of(u" \t\r\n"), e = s.find_last_not_of(u" \t\r\n");
    return b == str::npos ? str() : s.substr(b, e - b + 1);
}
static str J(JNIEnv* env, jstring s) {
    if (!s) return str();
    const jchar* c = env->GetStringChars(s, nullptr);
    str r(reinterpret_cast<const char16_t*>(c), env->GetStringLength(s));
    env->ReleaseStringChars(s, c);
    return r;
}
static jstring J(JNIEnv* env, const str& s) {
    jstring r = env->NewString(reinterpret_cast<const jchar*>(s.data()), jsize(s.size()));
    if (!r) throw Pending{};
    return r;
}
static void check(JNIEnv* env) { if (env->ExceptionCheck()) throw Pending{}; }

static void raise(JNIEnv* env, const char* method, const Err& e) {
    str msg = A(method) + u" failed: RESULT[" + num(e.code) + u"] [" + e.text + u"]";
    jclass c = env->FindClass("com/alrelix/shared/jni/JNIException");
    if (!c) return;
    jmethodID m = env->GetMethodID(c, "<init>", "(ILjava/lang/String;Ljava/lang/Throwable;)V");
    jstring s = env->NewString(reinterpret_cast<const jchar*>(msg.data()), jsize(msg.size()));
    if (!m || !s) return;
    jobject ex = env->NewObject(c, m, jint(e.code), s, nullptr);
    if (ex) env->Throw(static_cast<jthrowable>(ex));
}

// Runs one JNI call: an Err becomes a JNIException, a pending Java exception is left as it is.
template <class F>
static auto guard(JNIEnv* env, const char* method, F f) -> decltype(f()) {
    using R = decltype(f());
    try { return f(); }
    catch (const Err& e) { raise(env, method, e); }
    catch (const Pending&) {}
    if constexpr (!std::is_void_v<R>) return R{};
}

// ---------------------------------------------------------------- files
static std::string readBytes(const str& path) {
    std::ifstream in(U8(path), std::ios::binary);
    if (!in) fail(E_FILE, u"cannot read file " + path);
    std::ostringstream ss;
    ss << in.rdbuf();
    return ss.str();
}
static str readText(const str& path) { return A(readBytes(path)); }
static str baseName(const str& path) {
    size_t p = path.find_last_of(u"/\\");
    return p == str::npos ? path : path.substr(p + 1);
}

// ---------------------------------------------------------------- handles
struct Obj { virtual ~Obj() = default; };

static std::mutex g_mx;
static std::map<jint, shared_ptr<Obj>>& g_slots = *new std::map<jint, shared_ptr<Obj>>;  // never destroyed at exit
static jint g_next = 1;

static jint put(shared_ptr<Obj> o) {
    std::lock_guard<std::mutex> lock(g_mx);
    jint h = g_next++;
    g_slots[h] = std::move(o);
    return h;
}
template <class T> static shared_ptr<T> get(jint l) {
    shared_ptr<Obj> o;
    {
        std::lock_guard<std::mutex> lock(g_mx);
        auto it = g_slots.find(l);
        if (it != g_slots.end()) o = it->second;
    }
    auto t = std::dynamic_pointer_cast<T>(o);
    if (!t) fail(E_HANDLE, u"bad handle " + num(l));
    return t;
}
static void drop(jint l) {
    shared_ptr<Obj> keep;  // released after the lock
    std::lock_guard<std::mutex> lock(g_mx);
    auto it = g_slots.find(l);
    if (it == g_slots.end()) fail(E_HANDLE, u"bad handle " + num(l));
    keep = it->second;
    g_slots.erase(it);
}
static jint handleOf(JNIEnv* env, jobject o) {
    if (!o) return 0;
    jint h = env->GetIntField(o, env->GetFieldID(env->GetObjectClass(o), "m_pXEInstanceL", "I"));
    check(env);
    return h;
}
static void fill(JNIEnv* env, jobject self, shared_ptr<Obj> o) {
    jclass c = env->GetObjectClass(self);
    env->SetIntField(self, env->GetFieldID(c, "m_pXEInstanceL", "I"), put(std::move(o)));
    env->SetIntField(self, env->GetFieldID(c, "m_pXEInstanceH", "I"), 0);
    check(env);
}
// A new Java wrapper, made with the class's own (int,int) constructor, with a slot of its own.
static jobject wrap(JNIEnv* env, const char* cls, shared_ptr<Obj> o) {
    if (!o) return nullptr;
    jclass c = env->FindClass(cls);
    if (!c) throw Pending{};
    jmethodID m = env->GetMethodID(c, "<init>", "(II)V");
    if (!m) throw Pending{};
    jint h = put(std::move(o));
    jobject r = env->NewObject(c, m, h, 0);
    if (!r) { drop(h); throw Pending{}; }
    return r;
}

// ---------------------------------------------------------------- Java streams and collections
static void writeU16(JNIEnv* env, jobject os, const str& text) {  // UTF-16 with a byte order mark
    if (!os) return;
    std::string b = "\xFE\xFF";
    for (char16_t c : text) { b += char(c >> 8); b += char(c & 0xFF); }
    jbyteArray a = env->NewByteArray(jsize(b.size()));
    if (!a) throw Pending{};
    env->SetByteArrayRegion(a, 0, jsize(b.size()), reinterpret_cast<const jbyte*>(b.data()));
    env->CallVoidMethod(os, env->GetMethodID(env->GetObjectClass(os), "write", "([BII)V"), a, 0, jsize(b.size()));
    env->DeleteLocalRef(a);
    check(env);
}
static std::string bytes(JNIEnv* env, jbyteArray a) {
    if (!a) return std::string();
    std::string r(size_t(env->GetArrayLength(a)), '\0');
    env->GetByteArrayRegion(a, 0, jsize(r.size()), reinterpret_cast<jbyte*>(&r[0]));
    return r;
}
static jbyteArray toBytes(JNIEnv* env, const std::string& b) {
    jbyteArray a = env->NewByteArray(jsize(b.size()));
    if (!a) throw Pending{};
    env->SetByteArrayRegion(a, 0, jsize(b.size()), reinterpret_cast<const jbyte*>(b.data()));
    return a;
}
static std::vector<str> strings(JNIEnv* env, jobjectArray a) {
    std::vector<str> r;
    for (jsize i = 0; a && i < env->GetArrayLength(a); i++) {
        auto s = static_cast<jstring>(env->GetObjectArrayElement(a, i));
        r.push_back(J(env, s));
        env->DeleteLocalRef(s);
    }
    return r;
}
static jobjectArray toArray(JNIEnv* env, const std::vector<str>& v) {
    jobjectArray a = env->NewObjectArray(jsize(v.size()), env->FindClass("java/lang/String"), nullptr);
    if (!a) throw Pending{};
    for (size_t i = 0; i < v.size(); i++) {
        jstring s = J(env, v[i]);
        env->SetObjectArrayElement(a, jsize(i), s);
        env->DeleteLocalRef(s);
    }
    return a;
}
static jobject newMap(JNIEnv* env, const char* cls, const Params& m) {
    jclass c = env->FindClass(cls);
    jobject r = env->NewObject(c, env->GetMethodID(c, "<init>", "()V"));
    if (!r) throw Pending{};
    jmethodID put = env->GetMethodID(c, "put", "(Ljava/lang/Object;Ljava/lang/Object;)Ljava/lang/Object;");
    for (auto& kv : m) {
        jstring k = J(env, kv.first), v = J(env, kv.second);
        env->DeleteLocalRef(env->CallObjectMethod(r, put, k, v));
        env->DeleteLocalRef(k);
        env->DeleteLocalRef(v);
        check(env);
    }
    return r;
}
static void setHolder(JNIEnv* env, jobject holder, const str& v) {
    if (!holder) return;
    jstring s = J(env, v);
    env->SetObjectField(holder, env->GetFieldID(env->GetObjectClass(holder), "value", "Ljava/lang/String;"), s);
    check(env);
}

// ---------------------------------------------------------------- system state (XESystem)
struct Guideline;
static struct Sys {
    bool started = false;
    Params registry, params, standards;
    str root;
    int limit = 0;
    std::map<str, shared_ptr<Guideline>> cache;
} g_sys;

static long long g_guid = 0;
static str newGuid() {
    std::string n = std::to_string(++g_guid);
    return A("{00000000-0000-0000-0000-" + std::string(12 - std::min<size_t>(12, n.size()), '0') + n + "}");
}

// ---------------------------------------------------------------- data cases
struct DataCase : Obj {
    str name, mode, path, text;
    bool file = false, chars = false;  // chars: made from char[], not from bytes
    str load() const { return file ? readText(path) : text; }
};

// ---------------------------------------------------------------- guidelines
struct Entry { str id; int req, max, ureq; str line; };
struct Guideline : Obj {
    str name, path;
    std::vector<Entry> entries;
    int find(const str& id) const {
        for (size_t i = 0; i < entries.size(); i++) if (entries[i].id == id) return int(i);
        return -1;
    }
};
static int reqCode(const str& t) {
    return t == u"M" ? 1 : t == u"O" ? 0 : t == u"X" ? 2 : t == u"F" ? 3 : -1;
}
static void parseGdl(Guideline& g, const str& text) {
    g.entries.clear();
    int n = 0;
    for (const str& raw : split(text, u'\n')) {
        n++;
        str line = trim(raw);
        if (line.empty() || line[0] == u'#') continue;
        std::vector<str> t;
        for (const str& w : split(line, u' ')) for (const str& x : split(w, u'\t')) if (!x.empty()) t.push_back(x);
        bool ok = (t.size() == 3 || t.size() == 4) && reqCode(t[1]) >= 0 && (t.size() == 3 || reqCode(t[3]) >= 0)
                  && t[2].find_first_not_of(u"0123456789") == str::npos && t[2].size() < 9;
        if (!ok) fail(E_INPUT, u"guideline " + g.name + u" line " + num(n) + u" does not fit: " + line);
        int req = reqCode(t[1]);
        g.entries.push_back({t[0], req, std::stoi(U8(t[2])), t.size() == 4 ? reqCode(t[3]) : req, line});
    }
}
static shared_ptr<Guideline> loadGdl(const str& path) {
    auto g = make_shared<Guideline>();
    g->name = baseName(path);
    g->path = path;
    parseGdl(*g, readText(path));
    return g;
}

// ---------------------------------------------------------------- X12
struct Seg { str id, text; std::vector<str> el; int start = 0, pos = 0; bool err = false; };
struct X12 { bool ok = false; str text; char16_t es = 0, cs = 0, st = 0; std::vector<Seg> segs; };

static X12 parseX12(const str& t) {
    X12 x;
    x.text = t;
    if (t.size() < 106 || t.compare(0, 3, u"ISA") != 0) return x;
    x.ok = true;
    x.es = t[3]; x.cs = t[104]; x.st = t[105];
    size_t p = 0;
    while (p < t.size()) {
        size_t q = t.find(x.st, p);
        if (q == str::npos) q = t.size();
        Seg s;
        s.text = t.substr(p, q - p);
        s.start = int(p);
        s.el = split(s.text, x.es);
        s.id = s.el[0];
        s.pos = int(x.segs.size()) + 1;
        x.segs.push_back(s);
        p = q + 1;
        if (p < t.size() && t[p] == u'\r') p++;
        if (p < t.size() && t[p] == u'\n') p++;
    }
    return x;
}
static bool envelope(const str& id) { return id == u"ISA" || id == u"GS" || id == u"GE" || id == u"IEA"; }

// One XData document an interchange: key (ISA13) and document.
static Pairs makeXData(const X12& x, bool suppress) {
    Pairs docs;
    for (const Seg& s : x.segs) {
        if (s.id == u"ISA" || docs.empty()) {
            docs.push_back({s.el.size() > 13 ? s.el[13] : str(),
                            u"<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Interchange" + attr(u"ElementSeparator", str(1, x.es))
                                + attr(u"ComponentSeparator", str(1, x.cs)) + attr(u"SegmentTerminator", str(1, x.st)) + u">\n"});
        }
        if (suppress && envelope(s.id)) continue;
        str& d = docs.back().second;
        d += u"<" + s.id + u">";
        for (size_t i = 1; i < s.el.size(); i++) {
            str tag = s.id + (i < 10 ? u"0" : u"") + num(long(i));
            d += u"<" + tag + u">" + esc(s.el[i]) + u"</" + tag + u">";
        }
        d += u"</" + s.id + u">\n";
    }
    for (auto& d : docs) d.second += u"</Interchange>\n";
    return docs;
}

// ---------------------------------------------------------------- raw data and the data tree
struct Raw : Obj {
    shared_ptr<const str> text;
    int start = 0, size = 0;
    shared_ptr<Raw> parent;
    bool hasBuf = true;
    str name;
    str chars() const { return text->substr(std::min<size_t>(start, text->size()), size); }
    int offset() const { return start - (parent ? parent->start : 0); }  // relative to the parent
};
static shared_ptr<Raw> newRaw(const str& text, const str& name) {
    auto r = make_shared<Raw>();
    r->text = make_shared<const str>(text);
    r->size = int(text.size());
    r->name = name;
    return r;
}
static shared_ptr<Raw> subRaw(const shared_ptr<Raw>& parent, const Seg& s) {
    auto r = make_shared<Raw>(*parent);
    r->start = s.start;
    r->size = int(s.text.size());
    r->parent = parent;
    r->name = s.id;
    return r;
}

struct Node : Obj {
    str name, guid;
    int settings = 0;
    shared_ptr<Raw> data, header, trailer;
    Params props, links;
    std::vector<shared_ptr<Node>> kids;
    std::weak_ptr<Node> parent;
    shared_ptr<Params> params;
    Seg seg;
};
static shared_ptr<Node> buildTree(const X12& x, const shared_ptr<Params>& params) {
    auto root = make_shared<Node>();
    root->name = u"Received";
    root->guid = newGuid();
    root->params = params;
    root->data = newRaw(x.text, root->name);
    if (!x.ok) return root;
    root->header = subRaw(root->data, x.segs.front());
    root->trailer = subRaw(root->data, x.segs.back());
    for (const Seg& s : x.segs) {
        auto n = make_shared<Node>();
        n->name = s.id;
        n->guid = newGuid();
        n->params = params;
        n->data = subRaw(root->data, s);
        for (size_t i = 1; i < s.el.size(); i++) n->props[s.id + (i < 10 ? u"0" : u"") + num(long(i))] = s.el[i];
        n->parent = root;
        n->seg = s;
        root->kids.push_back(n);
    }
    return root;
}

struct Parser : Obj {
    str text, name;
    int offset = 0, size = 0, cur = 0, lock = 0;
    bool init = true;
    char16_t at(int i) const {
        if (i < 0 || i >= size) fail(E_RANGE, u"index " + num(i) + u" out of range");
        return text[i];
    }
};

// ---------------------------------------------------------------- audit and findings
struct Finding : Obj {
    str guid, brief, desc, sev, segId, segText, whole, gdlName;
    int cat = 1, pos = 0, segStart = 0, entry = -2;  // entry: -1 guideline root, -2 none
    shared_ptr<Guideline> gdl;
};
struct Audit : Obj {
    str guid, data;
    int mode = 0, count = 0;
    std::vector<shared_ptr<Finding>> errs;

    void add(int cat, const str& sev, const str& brief, const Seg* s, const str& id, const str& whole,
             const shared_ptr<Guideline>& g, int entry) {
        count++;
        if (g_sys.limit > 0 && int(errs.size()) >= g_sys.limit) return;
        auto f = make_shared<Finding>();
        f->guid = newGuid();
        f->cat = cat; f->sev = sev; f->brief = brief; f->segId = id; f->whole = whole;
        f->gdl = g; f->entry = entry;
        f->desc = brief + (id.empty() ? str() : u" " + id);
        if (s) {
            f->pos = s->pos; f->segText = s->text; f->segStart = s->start;
            f->desc += u" at position " + num(s->pos);
        } else {
            f->segText = whole;
        }
        if (g) f->desc += u" (guideline " + g->name + u")";
        errs.push_back(f);
    }
    str report() const {
        if (count == 0) return u"<Report" + attr(u"GUID", guid) + attr(u"Data", data) + u" ErrorCount=\"0\"/>\n";
        str r = u"<DataReport" + attr(u"GUID", guid) + attr(u"Data", data) + attr(u"ErrorCount", num(count)) + u">\n";
        if (!(mode & ACTION_NOERRREPORT))
            for (auto& f : errs)
                r += u"<Error" + attr(u"GUID", f->guid) + attr(u"Segment", f->segId) + attr(u"Position", num(f->pos))
                     + attr(u"Severity", f->sev) + attr(u"SnipType", num(f->cat))
                     + attr(u"Category", f->cat == 1 ? u"Syntax" : u"Requirement") + u">"
                     + esc(mode & ACTION_SHORTERRREPORT ? f->brief : f->desc) + u"</Error>\n";
        return r + u"</DataReport>\n";
    }
};
static shared_ptr<Audit> newAudit(const str& data, int mode) {
    auto a = make_shared<Audit>();
    a->guid = newGuid();
    a->data = data;
    a->mode = mode;
    return a;
}

static void validate(std::vector<Seg>& segs, const str& whole, const shared_ptr<Guideline>& g, Audit& a) {
    std::vector<int> uses(g->entries.size());
    auto missing = [&] {  // each interchange on its own: its mandatory entries, then counts anew
        for (size_t i = 0; i < g->entries.size(); i++)
            if (g->entries[i].ureq == 1 && !uses[i])
                a.add(2, u"Error", u"Missing mandatory segment", nullptr, g->entries[i].id, whole, g, int(i));
        uses.assign(uses.size(), 0);
    };
    for (Seg& s : segs) {
        if (s.id == u"ISA" && &s != &segs.front()) missing();
        int i = g->find(s.id);
        if (i < 0) { a.add(1, u"Error", u"Unrecognized segment", &s, s.id, whole, g, -1); s.err = true; continue; }
        const Entry& e = g->entries[i];
        if (e.ureq == 2) { a.add(2, u"Error", u"Excluded segment", &s, s.id, whole, g, i); s.err = true; }
        if (++uses[i] > e.max && e.max > 0) { a.add(2, u"Warning", u"Segment exceeds maximum use", &s, s.id, whole, g, i); s.err = true; }
    }
    missing();
}
// The guideline named by the standard path and ST01, when that file exists.
static shared_ptr<Guideline> standardGdl(const std::vector<Seg>& segs) {
    auto p = g_sys.standards.find(u"X12");
    if (p == g_sys.standards.end()) return nullptr;
    for (const Seg& s : segs)
        if (s.id == u"ST" && s.el.size() > 1) {
            str path = p->second + u"/" + s.el[1] + u".ecs";
            if (!std::ifstream(U8(path))) return nullptr;
            return loadGdl(path);
        }
    return nullptr;
}

// ---------------------------------------------------------------- clients, logical data
struct XDCreator : Obj { std::deque<std::pair<str, str>> docs; bool suppress = false; };
struct LSeg { str path, text; bool err; };
struct Reporter : Obj { std::vector<LSeg> segs; str term; shared_ptr<Obj> handler; };
struct Splitter : Obj { Pairs results; shared_ptr<Obj> next; };
struct Streamer : Obj { bool inbound = false; };

// ---------------------------------------------------------------- engines
struct Core : Obj {
    int mode = 0x000F;
    shared_ptr<DataCase> data;
    shared_ptr<Guideline> gdl;
    shared_ptr<Params> params = make_shared<Params>();
    std::vector<shared_ptr<Obj>> clients;
    shared_ptr<Node> root;
    shared_ptr<Audit> audit;
    Pairs xdata;
};
struct XD2N : Core { std::vector<str> docs, natives; };

static void deliver(Core& c, const X12& x, const Pairs& docs) {
    for (auto& o : c.clients) {
        if (auto cr = std::dynamic_pointer_cast<XDCreator>(o)) {
            for (auto& d : cr->suppress ? makeXData(x, true) : docs) cr->docs.push_back(d);
        } else if (auto rp = std::dynamic_pointer_cast<Reporter>(o)) {
            rp->segs.clear();
            rp->term = str(1, x.st);
            for (const Seg& s : x.segs) rp->segs.push_back({u"Received/" + s.id, s.text, s.err});
        }
    }
}
static void commitTo(JNIEnv* env, jobject selector, jobject map) {
    if (!selector) return;
    env->CallVoidMethod(selector, env->GetMethodID(env->GetObjectClass(selector), "doCommit", "(Ljava/util/Map;)V"), map);
    check(env);
}
// Hands the documents to the selectors that the Java object holds (its private getters).
static void commit(JNIEnv* env, jobject self, const Pairs& docs, bool many) {
    Params m(docs.begin(), docs.end());
    jobject map = newMap(env, "java/util/HashMap", m);
    jclass c = env->GetObjectClass(self);
    jobject sel = env->CallObjectMethod(self, env->GetMethodID(c, "GetSelector", "()L" CLS("ISelector;")));
    check(env);
    commitTo(env, sel, map);
    if (!many) return;
    jint n = env->CallIntMethod(self, env->GetMethodID(c, "GetSelectorCount", "()I"));
    check(env);
    for (jint i = 0; i < n; i++) {
        jobject s = env->CallObjectMethod(self, env->GetMethodID(c, "GetSelectorAt", "(I)L" CLS("ISelector;")), i);
        check(env);
        commitTo(env, s, map);
    }
}
static bool commits(int mode) { return (mode & ACTION_XD_COMMIT) && !(mode & ACTION_NOCOMMIT); }

static void execute(JNIEnv* env, jobject self, Core& c) {
    if (!c.data) fail(E_NOTSET, u"no data set");
    X12 x = parseX12(c.data->load());
    auto audit = newAudit(c.data->name, c.mode);
    if (!x.ok) {
        audit->add(1, u"Error", u"Data is not an X12 interchange", nullptr, str(), x.text, nullptr, -2);
    } else if (c.mode & ACTION_VALIDATE) {
        auto g = c.gdl ? c.gdl : standardGdl(x.segs);
        if (g) validate(x.segs, x.text, g, *audit);
    }
    Pairs docs = makeXData(x, false);
    c.root = buildTree(x, c.params);
    c.audit = audit;
    c.xdata = (c.mode & ACTION_XD) ? docs : Pairs();
    deliver(c, x, docs);
    if (commits(c.mode)) commit(env, self, docs, false);
}

// ================================================================ JNI: handles (IXEUnknown)
FN(void, IXEUnknown_Destructor)(JNIEnv* env, jobject, jint l, jint) { guard(env, "Destructor", [&] { drop(l); }); }

// ================================================================ JNI: XESystem
FN(void, XESystem_XEStart)(JNIEnv*, jclass) { g_sys.started = true; }
FN(void, XESystem_XETerminateNative)(JNIEnv*, jclass) { g_sys.started = false; g_sys.cache.clear(); }
FN(void, XESystem_SetRegistryPath)(JNIEnv* env, jclass, jstring path) {
    guard(env, "SetRegistryPath", [&] {
        for (const str& line : split(readText(J(env, path)), u'\n')) {
            size_t eq = line.find(u'=');
            if (eq != str::npos) g_sys.registry[trim(line.substr(0, eq))] = trim(line.substr(eq + 1));
        }
    });
}
FN(void, XESystem_SetRegistryVar)(JNIEnv* env, jclass, jstring n, jstring v) { g_sys.registry[J(env, n)] = J(env, v); }
FN(void, XESystem_SetErrorLimit)(JNIEnv*, jclass, jint limit) { g_sys.limit = limit > 0 ? limit : 0; }
FN(void, XESystem_Refresh)(JNIEnv* env, jclass) {
    guard(env, "Refresh", [&] { for (auto& kv : g_sys.cache) parseGdl(*kv.second, readText(kv.first)); });
}
FN(void, XESystem_ClearNative)(JNIEnv*, jclass) { g_sys.cache.clear(); }
FN(void, XESystem_SetParam)(JNIEnv* env, jclass, jstring n, jstring v) { g_sys.params[J(env, n)] = J(env, v); }
FN(void, XESystem_SetECRootPath)(JNIEnv* env, jclass, jstring p) { g_sys.root = J(env, p); }
FN(jstring, XESystem_GetECRootPath)(JNIEnv* env, jclass) { return guard(env, "GetECRootPath", [&] { return J(env, g_sys.root); }); }
FN(void, XESystem_SetStandardPath)(JNIEnv* env, jclass, jstring n, jstring p) { g_sys.standards[J(env, n)] = J(env, p); }
FN(jstring, XESystem_GetStandardPath)(JNIEnv* env, jclass, jstring n) {
    return guard(env, "GetStandardPath", [&]() -> jstring {
        auto it = g_sys.standards.find(J(env, n));
        return it == g_sys.standards.end() ? nullptr : J(env, it->second);
    });
}

// ================================================================ JNI: DataHelper, GuidelineHelper, Ecs2Tgl
static jobject newCase(JNIEnv* env, jstring name, jstring mode, bool file, const str& text, bool chars = false) {
    auto c = make_shared<DataCase>();
    c->chars = chars;
    c->name = J(env, name);
    c->mode = J(env, mode);
    c->file = file;
    c->path = c->name;
    c->text = text;
    return wrap(env, CLS("IXEUnknown"), c);
}
FN(jobject, DataHelper_CreateFileDataCase2)(JNIEnv* env, jclass, jstring name, jstring mode, jint) {
    return guard(env, "CreateFileDataCase2", [&] { return newCase(env, name, mode, true, str()); });
}
FN(jobject, DataHelper_CreateFileDataCase)(JNIEnv* env, jclass, jstring name, jstring mode) {
    return guard(env, "CreateFileDataCase", [&] { return newCase(env, name, mode, true, str()); });
}
FN(jobject, DataHelper_CreateCBlobDataCase)(JNIEnv* env, jclass, jstring name, jcharArray blob, jstring mode) {
    return guard(env, "CreateCBlobDataCase", [&] {
        str text(blob ? size_t(env->GetArrayLength(blob)) : 0, u'\0');
        if (blob) env->GetCharArrayRegion(blob, 0, jsize(text.size()), reinterpret_cast<jchar*>(&text[0]));
        return newCase(env, name, mode, false, text, true);
    });
}
FN(jobject, DataHelper_CreateBlobDataCase)(JNIEnv* env, jclass, jstring name, jbyteArray blob, jstring mode) {
    return guard(env, "CreateBlobDataCase", [&] { return newCase(env, name, mode, false, A(bytes(env, blob))); });
}
FN(jobject, DataHelper_CreateStreamDataCase)(JNIEnv* env, jclass, jstring name, jobject in, jstring mode) {
    return guard(env, "CreateStreamDataCase", [&] {
        std::string all;
        jbyteArray buf = env->NewByteArray(8192);
        jmethodID read = env->GetMethodID(env->GetObjectClass(in), "read", "([BII)I");
        for (jint n; (n = env->CallIntMethod(in, read, buf, 0, 8192)) != -1;) {
            check(env);
            all += bytes(env, buf).substr(0, size_t(std::max(n, 0)));
        }
        check(env);
        return newCase(env, name, mode, false, A(all));
    });
}

FN(jobject, GuidelineHelper_CreateFileGdlSrc)(JNIEnv* env, jclass, jstring path, jlong mode) {
    return guard(env, "CreateFileGdlSrc", [&] {
        str p = J(env, path);
        if (!(mode & 0x10)) return wrap(env, CLS("IXEUnknown"), loadGdl(p));
        auto it = g_sys.cache.find(p);
        return wrap(env, CLS("IXEUnknown"), it != g_sys.cache.end() ? it->second : g_sys.cache[p] = loadGdl(p));
    });
}
FN(jobject, GuidelineHelper_CreateBlobGdlSrc)(JNIEnv* env, jclass, jstring name, jbyteArray blob, jlong) {
    return guard(env, "CreateBlobGdlSrc", [&] {
        auto g = make_shared<Guideline>();
        g->name = J(env, name);
        parseGdl(*g, A(bytes(env, blob)));
        return wrap(env, CLS("IXEUnknown"), g);
    });
}

FN(void, Ecs2Tgl_Constructor)(JNIEnv* env, jobject self) { guard(env, "Constructor", [&] { fill(env, self, make_shared<Obj>()); }); }
FN(void, Ecs2Tgl_Destructor)(JNIEnv* env, jobject, jint l, jint) { guard(env, "Destructor", [&] { drop(l); }); }
FN(jboolean, Ecs2Tgl_createTglNative)(JNIEnv* env, jobject, jstring file, jint l, jint) {
    return guard(env, "createTgl", [&]() -> jboolean {
        get<Obj>(l);
        str path = J(env, file);
        auto g = loadGdl(path);
        size_t dot = path.find_last_of(u'.'), slash = path.find_last_of(u"/\\");
        if (dot != str::npos && (slash == str::npos || dot > slash)) path.resize(dot);
        std::ofstream out(U8(path + u".tgl"), std::ios::binary);
        for (size_t i = 0; i < g->entries.size(); i++) {
            const Entry& e = g->entries[i];
            out << i + 1 << ' ' << U8(e.id) << ' ' << e.req << ' ' << e.ureq << ' ' << e.max << '\n';
        }
        if (!out) fail(E_FILE, u"cannot write " + path + u".tgl");
        return JNI_TRUE;
    });
}

// ================================================================ JNI: INativeToXData, IECXEngine
static void setCase(jint l, shared_ptr<DataCase> c) { get<Core>(l)->data = std::move(c); }
static shared_ptr<DataCase> textCase(const str& text) {
    auto c = make_shared<DataCase>();
    c->text = text;
    return c;
}

FN(void, INativeToXData_Constructor)(JNIEnv* env, jobject self) { guard(env, "Constructor", [&] { fill(env, self, make_shared<Core>()); }); }
FN(void, INativeToXData_Destructor)(JNIEnv* env, jobject, jint l, jint) { guard(env, "Destructor", [&] { drop(l); }); }
FN(void, INativeToXData_SetDataNative)(JNIEnv* env, jobject, jcharArray data, jint l, jint) {
    guard(env, "SetData", [&] {
        str text(data ? size_t(env->GetArrayLength(data)) : 0, u'\0');
        if (data) env->GetCharArrayRegion(data, 0, jsize(text.size()), reinterpret_cast<jchar*>(&text[0]));
        setCase(l, textCase(text));
    });
}
FN(void, INativeToXData_SetByteDataNative)(JNIEnv* env, jobject, jbyteArray data, jint l, jint) {
    guard(env, "SetData", [&] { setCase(l, textCase(A(bytes(env, data)))); });
}
FN(void, INativeToXData_SetDataFileNative)(JNIEnv* env, jobject, jstring file, jint l, jint) {
    guard(env, "SetDataFile", [&] {
        auto c = make_shared<DataCase>();
        c->name = c->path = J(env, file);
        c->file = true;
        setCase(l, c);
    });
}
FN(void, INativeToXData_SetModeNative)(JNIEnv* env, jobject, jint mode, jint l, jint) { guard(env, "SetMode", [&] { get<Core>(l)->mode = mode; }); }
FN(void, INativeToXData_ExecuteNative)(JNIEnv* env, jobject self, jint l, jint) { guard(env, "Execute", [&] { execute(env, self, *get<Core>(l)); }); }
FN(jobject, INativeToXData_GetDataStructureNative)(JNIEnv* env, jobject, jint l, jint) {
    return guard(env, "GetDataStructure", [&] { return wrap(env, CLS("IDataNode"), get<Core>(l)->root); });
}
FN(jobject, INativeToXData_GetAuditNative)(JNIEnv* env, jobject, jint l, jint) {
    return guard(env, "GetAudit", [&] { return wrap(env, CLS("IAudit"), get<Core>(l)->audit); });
}
FN(jobjectArray, INativeToXData_GetXDataNative)(JNIEnv* env, jobject, jint l, jint) {
    return guard(env, "GetXData", [&] {
        std::vector<str> v;
        for (auto& kv : get<Core>(l)->xdata) { v.push_back(kv.first); v.push_back(kv.second); }
        return toArray(env, v);
    });
}
FN(void, INativeToXData_SetSelectorNative)(JNIEnv* env, jobject, jobject, jint l, jint) { guard(env, "SetSelector", [&] { get<Core>(l); }); }
FN(void, INativeToXData_SetDataCaseNative)(JNIEnv* env, jobject, jint cl, jint, jint l, jint) {
    guard(env, "SetData", [&] { setCase(l, get<DataCase>(cl)); });
}
FN(void, INativeToXData_SetParamNative)(JNIEnv* env, jobject, jstring n, jstring v, jint l, jint) {
    guard(env, "SetParam", [&] { (*get<Core>(l)->params)[J(env, n)] = J(env, v); });
}
static void registerClient(jint cl, jint l, bool add) {
    auto c = get<Core>(l);
    auto o = get<Obj>(cl);
    if (!std::dynamic_pointer_cast<XDCreator>(o) && !std::dynamic_pointer_cast<Reporter>(o)) fail(E_INPUT, u"not a client");
    for (auto it = c->clients.begin(); it != c->clients.end();) it = *it == o ? c->clients.erase(it) : it + 1;
    if (add) c->clients.push_back(o);
}
FN(void, INativeToXData_RegisterClientNative)(JNIEnv* env, jobject, jint cl, jint, jint l, jint) {
    guard(env, "RegisterClient", [&] { registerClient(cl, l, true); });
}
FN(void, INativeToXData_UnregisterClientNative)(JNIEnv* env, jobject, jint cl, jint, jint l, jint) {
    guard(env, "UnregisterClient", [&] { registerClient(cl, l, false); });
}

FN(void, IECXEngine_Constructor)(JNIEnv* env, jobject self) { guard(env, "Constructor", [&] { fill(env, self, make_shared<Core>()); }); }
FN(void, IECXEngine_Destructor)(JNIEnv* env, jobject, jint l, jint) { guard(env, "Destructor", [&] { drop(l); }); }
FN(void, IECXEngine_SetDataNative)(JNIEnv* env, jobject, jint cl, jint, jint l, jint) {
    guard(env, "SetData", [&] { setCase(l, get<DataCase>(cl)); });
}
FN(void, IECXEngine_SetGuidelineNative)(JNIEnv* env, jobject, jint gl, jint, jint l, jint) {
    guard(env, "SetGuideline", [&] { get<Core>(l)->gdl = get<Guideline>(gl); });
}
FN(void, IECXEngine_SetModeNative)(JNIEnv* env, jobject, jint mode, jint l, jint) { guard(env, "SetMode", [&] { get<Core>(l)->mode = mode; }); }
FN(void, IECXEngine_SetSelectorNative)(JNIEnv* env, jobject, jobject, jint l, jint) { guard(env, "SetSelector", [&] { get<Core>(l); }); }
FN(void, IECXEngine_ExecuteNative__II)(JNIEnv* env, jobject self, jint l, jint) { guard(env, "Execute", [&] { execute(env, self, *get<Core>(l)); }); }
FN(void, IECXEngine_ExecuteNative__IIII)(JNIEnv* env, jobject, jint nl, jint, jint l, jint) {
    guard(env, "Execute", [&] {  // validates the segments under the node
        auto c = get<Core>(l);
        auto n = get<Node>(nl);
        std::vector<Seg> segs;
        for (auto& k : n->kids) segs.push_back(k->seg);
        str whole = n->data ? n->data->chars() : str();
        auto audit = newAudit(c->data ? c->data->name : str(), c->mode);
        if (c->mode & ACTION_VALIDATE) {
            auto g = c->gdl ? c->gdl : standardGdl(segs);
            if (g) validate(segs, whole, g, *audit);
        }
        c->audit = audit;
    });
}
FN(jobject, IECXEngine_GetDataStructureNative)(JNIEnv* env, jobject, jint l, jint) {
    return guard(env, "GetDataStructure", [&] { return wrap(env, CLS("IDataNode"), get<Core>(l)->root); });
}
FN(jobject, IECXEngine_GetAuditNative)(JNIEnv* env, jobject, jint l, jint) {
    return guard(env, "GetAudit", [&] { return wrap(env, CLS("IAudit"), get<Core>(l)->audit); });
}
FN(void, IECXEngine_SetParamNative)(JNIEnv* env, jobject, jstring n, jstring v, jint l, jint) {
    guard(env, "SetParam", [&] { (*get<Core>(l)->params)[J(env, n)] = J(env, v); });
}
FN(void, IECXEngine_RegisterClientNative)(JNIEnv* env, jobject, jint cl, jint, jint l, jint) {
    guard(env, "RegisterClient", [&] { registerClient(cl, l, true); });
}
FN(void, IECXEngine_UnregisterClientNative)(JNIEnv* env, jobject, jint cl, jint, jint l, jint) {
    guard(env, "UnregisterClient", [&] { registerClient(cl, l, false); });
}

// ================================================================ JNI: IAudit, IECActionError
static shared_ptr<Finding> finding(jint l, jint i) {
    auto a = get<Audit>(l);
    if (i < 0 || i >= int(a->errs.size())) fail(E_RANGE, u"error index " + num(i) + u" out of range");
    return a->errs[i];
}
static str entryLine(const Finding& f) {
    return f.gdl && f.entry >= 0 && f.entry < int(f.gdl->entries.size()) ? f.gdl->entries[f.entry].line : str();
}
struct GdlRef : Obj { shared_ptr<Guideline> g; int idx = -1; };  // idx -1: the guideline root
struct GdlProps : GdlRef {};
static shared_ptr<GdlRef> gdlRef(const shared_ptr<Guideline>& g, int idx) {
    if (!g) return nullptr;
    auto r = make_shared<GdlRef>();
    r->g = g;
    r->idx = idx;
    return r;
}
static str gdlUnique(const GdlRef& r) { return r.idx < 0 ? r.g->name : r.g->name + u"/" + r.g->entries.at(r.idx).id; }
static str gdlClass(const GdlRef& r) { return r.idx < 0 ? u"Guideline" : u"Segment"; }

FN(void, IAudit_Destructor)(JNIEnv* env, jobject, jint l, jint) { guard(env, "Destructor", [&] { drop(l); }); }
FN(jstring, IAudit_GetReportNative__II)(JNIEnv* env, jobject, jint l, jint) {
    return guard(env, "GetReport", [&] { return J(env, get<Audit>(l)->report()); });
}
FN(void, IAudit_GetReportNative__Ljava_io_OutputStream_2II)(JNIEnv* env, jobject, jobject out, jint l, jint) {
    guard(env, "GetReport", [&] { writeU16(env, out, get<Audit>(l)->report()); });
}
FN(jint, IAudit_GetErrorCountNative)(JNIEnv* env, jobject, jint l, jint) { return guard(env, "GetErrorCount", [&] { return jint(get<Audit>(l)->count); }); }
FN(jstring, IAudit_GetGUIDNative)(JNIEnv* env, jobject, jint l, jint) { return guard(env, "GetGUID", [&] { return J(env, get<Audit>(l)->guid); }); }
FN(jint, IAudit_GetErrorObjCountNative)(JNIEnv* env, jobject, jint l, jint) {
    return guard(env, "GetErrorObjCount", [&] { return jint(get<Audit>(l)->errs.size()); });
}
FN(jobject, IAudit_GetErrorObjNative)(JNIEnv* env, jobject, jint i, jint l, jint) {
    return guard(env, "GetErrorObj", [&] { return wrap(env, CLS("IECActionError"), finding(l, i)); });
}
FN(jstring, IAudit_GetErrObjStrNative)(JNIEnv* env, jobject, jint i, jint sub, jint l, jint) {
    return guard(env, "GetErrObjStr", [&] {
        auto f = finding(l, i);
        auto g = gdlRef(f->gdl, f->entry);
        switch (sub) {
            case 0: return J(env, f->desc);
            case 1: return J(env, f->segText);
            case 2: return J(env, f->segText + u"\n" + f->whole);
            case 3: return J(env, entryLine(*f));
            case 4: return J(env, g ? gdlUnique(*g) + u"\n" + gdlClass(*g) : str());
            case 5: return J(env, u"SegmentID=" + f->segId + u"\nPosition=" + num(f->pos) + u"\n");
        }
        fail(E_RANGE, u"sub-object " + num(sub) + u" out of range");
    });
}

static const str paramNames[] = {u"SegmentID", u"Position"};
FN(void, IECActionError_Destructor)(JNIEnv* env, jobject, jint l, jint) { guard(env, "Destructor", [&] { drop(l); }); }
FN(jstring, IECActionError_get_1ErrorGUIDNative)(JNIEnv* env, jobject, jint l, jint) {
    return guard(env, "GetErrorGUID", [&] { return J(env, get<Finding>(l)->guid); });
}
FN(jstring, IECActionError_get_1DescriptionNative)(JNIEnv* env, jobject, jint l, jint) {
    return guard(env, "GetDescription", [&] { return J(env, get<Finding>(l)->desc); });
}
FN(jstring, IECActionError_get_1BriefDescriptionNative)(JNIEnv* env, jobject, jint l, jint) {
    return guard(env, "GetBriefDescription", [&] { return J(env, get<Finding>(l)->brief); });
}
FN(jint, IECActionError_get_1ParamCountNative)(JNIEnv* env, jobject, jint l, jint) { return guard(env, "GetParamCount", [&] { get<Finding>(l); return jint(2); }); }
static jint paramIndex(jint l, jint i) {
    get<Finding>(l);
    if (i < 0 || i > 1) fail(E_RANGE, u"param index " + num(i) + u" out of range");
    return i;
}
FN(jstring, IECActionError_get_1ParamNameNative)(JNIEnv* env, jobject, jint i, jint l, jint) {
    return guard(env, "GetParamName", [&] { return J(env, paramNames[paramIndex(l, i)]); });
}
FN(jstring, IECActionError_get_1ParamValNative)(JNIEnv* env, jobject, jint i, jint l, jint) {
    return guard(env, "GetParamVal", [&] {
        auto f = get<Finding>(l);
        return J(env, paramIndex(l, i) == 0 ? f->segId : num(f->pos));
    });
}
FN(jobject, IECActionError_get_1GuidelineNodeNative)(JNIEnv* env, jobject, jint l, jint) {
    return guard(env, "GetGdlNode", [&] {
        auto f = get<Finding>(l);
        return wrap(env, CLS("IGdlBase"), gdlRef(f->gdl, f->entry));
    });
}
FN(jstring, IECActionError_get_1DataNative)(JNIEnv* env, jobject, jint l, jint) { return guard(env, "GetData", [&] { return J(env, get<Finding>(l)->segText); }); }

// ISimpleRawData: index 1 is the finding's data, index 0 the whole interchange.
struct SimpleRaw : Obj { str text; int off = 0; };
static jobject simpleRaw(JNIEnv* env, const shared_ptr<Finding>& f, int index) {
    auto s = make_shared<SimpleRaw>();
    s->text = index > 0 ? f->segText : f->whole;
    s->off = index > 0 ? f->segStart : 0;
    jobject o = wrap(env, CLS("ISimpleRawData"), s);
    jclass c = env->GetObjectClass(o);
    env->SetIntField(o, env->GetFieldID(c, "m_Index", "I"), index);
    env->SetIntField(o, env->GetFieldID(c, "m_pErrorL", "I"), put(f));
    env->SetIntField(o, env->GetFieldID(c, "m_pErrorH", "I"), 0);
    check(env);
    return o;
}
FN(jobject, IECActionError_get_1DataObjNative)(JNIEnv* env, jobject, jint l, jint) {
    return guard(env, "GetDataObj", [&] { return simpleRaw(env, get<Finding>(l), 1); });
}
FN(jobject, IECActionError_GetRawDataDetailedNative)(JNIEnv* env, jobject, jint l, jint) {
    return guard(env, "GetRawDataDetailed", [&] {
        auto f = get<Finding>(l);
        auto whole = newRaw(f->whole, u"Received");
        auto r = make_shared<Raw>(*whole);
        r->parent = whole;
        r->start = f->segStart;
        r->size = int(f->segText.size());
        r->name = f->segId;
        return wrap(env, CLS("CRawData"), r);
    });
}
FN(jstring, IECActionError_GetSeverityNameNative)(JNIEnv* env, jobject, jint l, jint) {
    return guard(env, "GetSeverityName", [&] { return J(env, get<Finding>(l)->sev); });
}
FN(jstring, IECActionError_GetSeverityCategoryNameNative)(JNIEnv* env, jobject, jint l, jint) {
    return guard(env, "GetSeverityCategoryName", [&] { return J(env, get<Finding>(l)->cat == 1 ? u"Syntax" : u"Requirement"); });
}
FN(jint, IECActionError_GetSeverityCategoryNative)(JNIEnv* env, jobject, jint l, jint) {
    return guard(env, "GetSeverityCategory", [&] { return jint(get<Finding>(l)->cat); });
}

FN(void, ISimpleRawData_Destructor)(JNIEnv* env, jobject, jint l, jint, jint el, jint) {
    guard(env, "Destructor", [&] { drop(l); if (el) drop(el); });
}
FN(jstring, ISimpleRawData_get_1DataNative)(JNIEnv* env, jobject, jint l, jint) { return guard(env, "GetData", [&] { return J(env, get<SimpleRaw>(l)->text); }); }
FN(jobject, ISimpleRawData_get_1ParentNative)(JNIEnv* env, jobject, jint el, jint, jint index, jint l, jint) {
    return guard(env, "GetParent", [&]() -> jobject {
        get<SimpleRaw>(l);
        return index > 0 ? simpleRaw(env, get<Finding>(el), index - 1) : nullptr;
    });
}
FN(jint, ISimpleRawData_get_1OffsetNative)(JNIEnv* env, jobject, jint l, jint) { return guard(env, "GetOffset", [&] { return jint(get<SimpleRaw>(l)->off); }); }
FN(jint, ISimpleRawData_get_1SizeNative)(JNIEnv* env, jobject, jint l, jint) { return guard(env, "GetSize", [&] { return jint(get<SimpleRaw>(l)->text.size()); }); }

// ================================================================ JNI: IGdlBase, GdlNodeProperties
static const Entry* entryOf(const GdlRef& r) {
    if (r.idx >= int(r.g->entries.size())) fail(E_RANGE, u"guideline entry " + num(r.idx + 1) + u" no longer exists");
    return r.idx < 0 ? nullptr : &r.g->entries[r.idx];
}
FN(void, IGdlBase_Destructor)(JNIEnv* env, jobject, jint l, jint) { guard(env, "Destructor", [&] { drop(l); }); }
FN(jint, IGdlBase_get_1IIDNative)(JNIEnv* env, jobject, jint l, jint) { return guard(env, "GetIID", [&] { return jint(get<GdlRef>(l)->idx < 0 ? 1 : 2); }); }
FN(jobject, IGdlBase_get_1parentNative)(JNIEnv* env, jobject, jint l, jint) {
    return guard(env, "Getparent", [&]() -> jobject {
        auto r = get<GdlRef>(l);
        return r->idx < 0 ? nullptr : wrap(env, CLS("IGdlBase"), gdlRef(r->g, -1));
    });
}
FN(jstring, IGdlBase_get_1IDNative)(JNIEnv* env, jobject, jint l, jint) {
    return guard(env, "GetID", [&] { auto r = get<GdlRef>(l); auto e = entryOf(*r); return J(env, e ? e->id : r->g->name); });
}
FN(jstring, IGdlBase_get_1ClassNameAsString)(JNIEnv* env, jobject, jint l, jint) {
    return guard(env, "GetClassName", [&] { return J(env, gdlClass(*get<GdlRef>(l))); });
}
FN(jobject, IGdlBase_get_1PropertiesNative)(JNIEnv* env, jobject, jint l, jint) {
    return guard(env, "GetProperties", [&] {
        auto r = get<GdlRef>(l);
        auto p = make_shared<GdlProps>();
        p->g = r->g;
        p->idx = r->idx;
        return wrap(env, CLS("GdlNodeProperties"), p);
    });
}
FN(jstring, IGdlBase_get_1UniqueNameNative)(JNIEnv* env, jobject, jint l, jint) {
    return guard(env, "GetUniqueName", [&] { auto r = get<GdlRef>(l); entryOf(*r); return J(env, gdlUnique(*r)); });
}

// The root's properties: mandatory, used once.
static Entry propsOf(jint l) {
    auto r = get<GdlProps>(l);
    const Entry* e = entryOf(*r);
    return e ? *e : Entry{r->g->name, 1, 1, 1, str()};
}
FN(void, GdlNodeProperties_Destructor)(JNIEnv* env, jobject, jint l, jint) { guard(env, "Destructor", [&] { drop(l); }); }
FN(jstring, GdlNodeProperties_get_1NameNative)(JNIEnv* env, jobject, jint l, jint) { return guard(env, "GetName", [&] { return J(env, propsOf(l).id); }); }
FN(jstring, GdlNodeProperties_get_1SequenceNative)(JNIEnv* env, jobject, jint l, jint) {
    return guard(env, "GetSequence", [&] { propsOf(l); return J(env, num(get<GdlProps>(l)->idx + 1)); });
}
FN(jint, GdlNodeProperties_get_1RequirementNative)(JNIEnv* env, jobject, jint l, jint) { return guard(env, "GetRequirement", [&] { return jint(propsOf(l).req); }); }
FN(jint, GdlNodeProperties_get_1UserRequirementNative)(JNIEnv* env, jobject, jint l, jint) {
    return guard(env, "GetUserRequirement", [&] { return jint(propsOf(l).ureq); });
}
FN(jint, GdlNodeProperties_get_1MaxUseNative)(JNIEnv* env, jobject, jint l, jint) { return guard(env, "GetMaxUse", [&] { return jint(propsOf(l).max); }); }
FN(jboolean, GdlNodeProperties_IsExcludedNative)(JNIEnv* env, jobject, jint l, jint) { return guard(env, "IsExcluded", [&] { return jboolean(propsOf(l).ureq == 2); }); }
FN(jboolean, GdlNodeProperties_IsMandatoryNative)(JNIEnv* env, jobject, jint l, jint) { return guard(env, "IsMandatory", [&] { return jboolean(propsOf(l).ureq == 1); }); }
FN(jboolean, GdlNodeProperties_IsOptionalNative)(JNIEnv* env, jobject, jint l, jint) { return guard(env, "IsOptional", [&] { return jboolean(propsOf(l).ureq == 0); }); }
FN(jboolean, GdlNodeProperties_IsFloatNative)(JNIEnv* env, jobject, jint l, jint) { return guard(env, "IsFloat", [&] { return jboolean(propsOf(l).ureq == 3); }); }

// ================================================================ JNI: IDataNode
static jobject setData(JNIEnv* env, shared_ptr<Raw>& slot, jobject raw) {
    shared_ptr<Raw> old = slot;
    slot = raw ? get<Raw>(handleOf(env, raw)) : nullptr;
    return wrap(env, CLS("CRawData"), old);
}
static bool lookup(JNIEnv* env, const Params& m, const str& name, jobject holder) {
    auto it = m.find(name);
    if (it == m.end()) return false;
    setHolder(env, holder, it->second);
    return true;
}
// names and values: parallel ';' lists; links and properties: "name=value;..." lists.
static void insert(Node& n, Params& target, const str& names, const str& values, const str& links, const str& props) {
    auto ns = split(names, u';'), vs = split(values, u';');
    if (ns.size() != vs.size()) fail(E_INPUT, u"names and values differ in number");
    for (size_t i = 0; i < ns.size(); i++) if (!ns[i].empty()) target[ns[i]] = vs[i];
    for (auto* p : {&links, &props})
        for (const str& kv : split(*p, u';')) {
            size_t eq = kv.find(u'=');
            if (eq != str::npos) (p == &links ? n.links : n.props)[kv.substr(0, eq)] = kv.substr(eq + 1);
        }
}

FN(void, IDataNode_Destructor)(JNIEnv* env, jobject, jint l, jint) { guard(env, "Destructor", [&] { drop(l); }); }
FN(jstring, IDataNode_get_1Name)(JNIEnv* env, jobject, jint l, jint) { return guard(env, "get_Name", [&] { return J(env, get<Node>(l)->name); }); }
FN(void, IDataNode_set_1Name)(JNIEnv* env, jobject, jstring v, jint l, jint) { guard(env, "set_Name", [&] { get<Node>(l)->name = J(env, v); }); }
FN(jstring, IDataNode_get_1GUID)(JNIEnv* env, jobject, jint l, jint) { return guard(env, "get_GUID", [&] { return J(env, get<Node>(l)->guid); }); }
FN(void, IDataNode_set_1GUID)(JNIEnv* env, jobject, jstring v, jint l, jint) { guard(env, "set_GUID", [&] { get<Node>(l)->guid = J(env, v); }); }
FN(jobject, IDataNode_set_1TrailerData)(JNIEnv* env, jobject, jobject r, jint l, jint) {
    return guard(env, "set_TrailerData", [&] { return setData(env, get<Node>(l)->trailer, r); });
}
FN(jobject, IDataNode_get_1TrailerData)(JNIEnv* env, jobject, jint l, jint) {
    return guard(env, "get_TrailerData", [&] { return wrap(env, CLS("CRawData"), get<Node>(l)->trailer); });
}
FN(jobject, IDataNode_set_1HeaderData)(JNIEnv* env, jobject, jobject r, jint l, jint) {
    return guard(env, "set_HeaderData", [&] { return setData(env, get<Node>(l)->header, r); });
}
FN(jobject, IDataNode_get_1HeaderData)(JNIEnv* env, jobject, jint l, jint) {
    return guard(env, "get_HeaderData", [&] { return wrap(env, CLS("CRawData"), get<Node>(l)->header); });
}
FN(jobject, IDataNode_set_1NodeData)(JNIEnv* env, jobject, jobject r, jint l, jint) {
    return guard(env, "set_NodeData", [&] { return setData(env, get<Node>(l)->data, r); });
}
FN(jobject, IDataNode_get_1NodeData)(JNIEnv* env, jobject, jint l, jint) {
    return guard(env, "get_NodeData", [&] { return wrap(env, CLS("CRawData"), get<Node>(l)->data); });
}
FN(void, IDataNode_set_1Property)(JNIEnv* env, jobject, jstring n, jstring v, jint l, jint) {
    guard(env, "set_Property", [&] { get<Node>(l)->props[J(env, n)] = J(env, v); });
}
FN(void, IDataNode_change_1Property)(JNIEnv* env, jobject, jstring n, jstring v, jint l, jint) {
    guard(env, "change_Property", [&] {
        auto node = get<Node>(l);
        auto it = node->props.find(J(env, n));
        if (it == node->props.end()) fail(E_RANGE, u"no property " + J(env, n));
        it->second = J(env, v);
    });
}
FN(void, IDataNode_insert_1Properties)(JNIEnv* env, jobject, jstring n, jstring v, jstring links, jstring props, jint l, jint) {
    guard(env, "insert_Properties", [&] {
        auto node = get<Node>(l);
        insert(*node, node->props, J(env, n), J(env, v), J(env, links), J(env, props));
    });
}
FN(jboolean, IDataNode_get_1Property)(JNIEnv* env, jobject, jstring n, jobject holder, jint l, jint) {
    return guard(env, "get_Property", [&] { return jboolean(lookup(env, get<Node>(l)->props, J(env, n), holder)); });
}
FN(jobject, IDataNode_get_1Properties)(JNIEnv* env, jobject, jint l, jint) {
    return guard(env, "get_Properties", [&] { return newMap(env, "java/util/Hashtable", get<Node>(l)->props); });
}
FN(jboolean, IDataNode_get_1GlobalProperty)(JNIEnv* env, jobject, jstring n, jobject holder, jint l, jint) {
    return guard(env, "get_GlobalProperty", [&] {
        auto node = get<Node>(l);
        str name = J(env, n);
        return jboolean((node->params && lookup(env, *node->params, name, holder)) || lookup(env, g_sys.params, name, holder)
                        || lookup(env, g_sys.registry, name, holder));
    });
}
FN(void, IDataNode_set_1Link)(JNIEnv* env, jobject, jstring n, jstring v, jint l, jint) {
    guard(env, "set_Link", [&] { get<Node>(l)->links[J(env, n)] = J(env, v); });
}
FN(void, IDataNode_insert_1Links)(JNIEnv* env, jobject, jstring n, jstring v, jstring links, jstring props, jint l, jint) {
    guard(env, "insert_Links", [&] {
        auto node = get<Node>(l);
        insert(*node, node->links, J(env, n), J(env, v), J(env, links), J(env, props));
    });
}
FN(jboolean, IDataNode_get_1Link)(JNIEnv* env, jobject, jstring n, jobject holder, jint l, jint) {
    return guard(env, "get_Link", [&] { return jboolean(lookup(env, get<Node>(l)->links, J(env, n), holder)); });
}
FN(jobject, IDataNode_get_1Links)(JNIEnv* env, jobject, jint l, jint) {
    return guard(env, "get_Links", [&] { return newMap(env, "java/util/Hashtable", get<Node>(l)->links); });
}
FN(jint, IDataNode_get_1ChildrenCount)(JNIEnv* env, jobject, jint l, jint) {
    return guard(env, "get_ChildrenCount", [&] { return jint(get<Node>(l)->kids.size()); });
}
FN(jobject, IDataNode_get_1Child)(JNIEnv* env, jobject, jint i, jint l, jint) {
    return guard(env, "get_Child", [&] {
        auto n = get<Node>(l);
        if (i < 0 || i >= int(n->kids.size())) fail(E_RANGE, u"child index " + num(i) + u" out of range");
        return wrap(env, CLS("IDataNode"), n->kids[i]);
    });
}
FN(jobject, IDataNode_get_1ParentNode)(JNIEnv* env, jobject, jint l, jint) {
    return guard(env, "get_ParentNode", [&] { return wrap(env, CLS("IDataNode"), get<Node>(l)->parent.lock()); });
}
FN(jint, IDataNode_set_1Settings)(JNIEnv* env, jobject, jint s, jint l, jint) {
    return guard(env, "set_Settings", [&] { auto n = get<Node>(l); jint old = n->settings; n->settings = s; return old; });
}
FN(jint, IDataNode_get_1Settings)(JNIEnv* env, jobject, jint l, jint) { return guard(env, "get_Settings", [&] { return jint(get<Node>(l)->settings); }); }

// ================================================================ JNI: CRawData
static jchar charAt(const str& s, jint i) {
    if (i < 0 || i >= jint(s.size())) fail(E_RANGE, u"index " + num(i) + u" out of range");
    return s[i];
}
static jboolean copyTo(JNIEnv* env, jcharArray buf, jint size, const str& s) {
    jint n = std::min({size, jint(s.size()), buf ? env->GetArrayLength(buf) : 0});
    if (n > 0) env->SetCharArrayRegion(buf, 0, n, reinterpret_cast<const jchar*>(s.data()));
    return jboolean(n == size);
}
static shared_ptr<Raw> joined(const Raw& a, const Raw& b) { return newRaw(a.chars() + b.chars(), a.name); }

FN(void, CRawData_Destructor)(JNIEnv* env, jobject, jint l, jint) { guard(env, "Destructor", [&] { drop(l); }); }
FN(jobject, CRawData_Clone)(JNIEnv* env, jobject self) {
    return guard(env, "Clone", [&] { return wrap(env, CLS("CRawData"), make_shared<Raw>(*get<Raw>(handleOf(env, self)))); });
}
FN(jchar, CRawData_charAt)(JNIEnv* env, jobject, jint i, jint l, jint) { return guard(env, "charAt", [&] { return charAt(get<Raw>(l)->chars(), i); }); }
FN(jboolean, CRawData_get_1Data)(JNIEnv* env, jobject, jcharArray buf, jint size, jint l, jint) {
    return guard(env, "get_Data", [&] { return copyTo(env, buf, size, get<Raw>(l)->chars()); });
}
FN(jobject, CRawData_get_1Parent)(JNIEnv* env, jobject, jint l, jint) { return guard(env, "get_Parent", [&] { return wrap(env, CLS("CRawData"), get<Raw>(l)->parent); }); }
FN(jobject, CRawData_get_1ParserData)(JNIEnv* env, jobject, jint l, jint) {
    return guard(env, "get_ParserData", [&] {
        auto r = get<Raw>(l);
        auto p = make_shared<Parser>();
        p->text = r->chars();
        p->name = r->name;
        p->size = int(p->text.size());
        p->offset = r->offset();
        return wrap(env, CLS("CParserData"), p);
    });
}
FN(jobject, CRawData_get_1Buffer)(JNIEnv* env, jobject, jint l, jint) {
    return guard(env, "get_Buffer", [&]() -> jobject {
        auto r = get<Raw>(l);
        return r->hasBuf ? wrap(env, CLS("CRawData"), newRaw(*r->text, r->name)) : nullptr;
    });
}
FN(jint, CRawData_get_1Offset)(JNIEnv* env, jobject, jint l, jint) {
    return guard(env, "get_Offset", [&] { return jint(get<Raw>(l)->offset()); });
}
FN(jint, CRawData_set_1Size)(JNIEnv* env, jobject, jint size, jint l, jint) {
    return guard(env, "set_Size", [&] {
        auto r = get<Raw>(l);
        if (size < 0 || r->start + size > jint(r->text->size())) fail(E_RANGE, u"size " + num(size) + u" out of range");
        jint old = r->size;
        r->size = size;
        return old;
    });
}
FN(jint, CRawData_get_1Size)(JNIEnv* env, jobject, jint l, jint) { return guard(env, "get_Size", [&] { return jint(get<Raw>(l)->size); }); }
FN(jint, CRawData_set_1StartPos)(JNIEnv* env, jobject, jint pos, jint l, jint) {
    return guard(env, "set_StartPos", [&] {
        auto r = get<Raw>(l);
        if (pos < 0 || pos > jint(r->text->size())) fail(E_RANGE, u"start " + num(pos) + u" out of range");
        jint old = r->start;
        r->start = pos;
        r->size = std::min(r->size, jint(r->text->size()) - pos);
        return old;
    });
}
FN(jint, CRawData_get_1StartPos)(JNIEnv* env, jobject, jint l, jint) { return guard(env, "get_StartPos", [&] { return jint(get<Raw>(l)->start); }); }
FN(void, CRawData_ReleaseBuf)(JNIEnv* env, jobject, jint l, jint) { guard(env, "ReleaseBuf", [&] { get<Raw>(l)->hasBuf = false; }); }
FN(void, CRawData_ReleaseParent)(JNIEnv* env, jobject, jint l, jint) { guard(env, "ReleaseParent", [&] { get<Raw>(l)->parent = nullptr; }); }
FN(jobject, CRawData_addNative)(JNIEnv* env, jclass, jint al, jint, jint bl, jint) {
    return guard(env, "add", [&] { return wrap(env, CLS("CRawData"), joined(*get<Raw>(al), *get<Raw>(bl))); });
}
FN(jobject, CRawData_Merge)(JNIEnv* env, jobject, jint il, jint, jint l, jint) {
    return guard(env, "Merge", [&] { return wrap(env, CLS("CRawData"), joined(*get<Raw>(l), *get<Raw>(il))); });
}

// ================================================================ JNI: CParserData
FN(void, CParserData_Destructor)(JNIEnv* env, jobject, jint l, jint) { guard(env, "Destructor", [&] { drop(l); }); }
FN(jchar, CParserData_charAt)(JNIEnv* env, jobject, jint i, jint l, jint) { return guard(env, "charAt", [&] { return get<Parser>(l)->at(i); }); }
FN(jstring, CParserData_get_1Name)(JNIEnv* env, jobject, jint l, jint) { return guard(env, "get_Name", [&] { return J(env, get<Parser>(l)->name); }); }
FN(jboolean, CParserData_is_1Last)(JNIEnv* env, jobject, jint l, jint) {
    return guard(env, "is_Last", [&] { auto p = get<Parser>(l); return jboolean(p->cur >= p->size - 1); });
}
FN(jint, CParserData_set_1CurPos)(JNIEnv* env, jobject, jint i, jint l, jint) {
    return guard(env, "set_CurPos", [&] {
        auto p = get<Parser>(l);
        p->at(i);
        jint old = p->cur;
        p->cur = i;
        return old;
    });
}
FN(jint, CParserData_get_1CurPos)(JNIEnv* env, jobject, jint l, jint) { return guard(env, "get_CurPos", [&] { return jint(get<Parser>(l)->cur); }); }
FN(jint, CParserData_get_1NextPos)(JNIEnv* env, jobject, jint l, jint) {
    return guard(env, "get_NextPos", [&] { auto p = get<Parser>(l); return jint(p->cur + 1 < p->size ? p->cur + 1 : -1); });
}
FN(jchar, CParserData_get)(JNIEnv* env, jobject, jint l, jint) { return guard(env, "get", [&] { auto p = get<Parser>(l); return p->at(p->cur); }); }
FN(jchar, CParserData_get_1Next)(JNIEnv* env, jobject, jint l, jint) {
    return guard(env, "get_Next", [&] {
        auto p = get<Parser>(l);
        jchar c = p->at(p->cur + 1);
        p->cur++;
        return c;
    });
}
FN(jboolean, CParserData_get_1Data)(JNIEnv* env, jobject, jcharArray buf, jint size, jint l, jint) {
    return guard(env, "get_Data", [&] { auto p = get<Parser>(l); return copyTo(env, buf, size, p->text.substr(p->cur, p->size - p->cur)); });
}
FN(jint, CParserData_get_1Size)(JNIEnv* env, jobject, jint l, jint) { return guard(env, "get_Size", [&] { return jint(get<Parser>(l)->size); }); }
FN(jint, CParserData_set_1Size)(JNIEnv* env, jobject, jint size, jint l, jint) {
    return guard(env, "set_Size", [&] {
        auto p = get<Parser>(l);
        if (size < 0 || size > jint(p->text.size())) fail(E_RANGE, u"size " + num(size) + u" out of range");
        jint old = p->size;
        p->size = size;
        p->cur = std::min(p->cur, std::max(size - 1, 0));
        return old;
    });
}
FN(jint, CParserData_get_1Offset)(JNIEnv* env, jobject, jint l, jint) { return guard(env, "get_Offset", [&] { return jint(get<Parser>(l)->offset); }); }
FN(jboolean, CParserData_is_1Initialized)(JNIEnv* env, jobject, jint l, jint) { return guard(env, "is_Initialized", [&] { return jboolean(get<Parser>(l)->init); }); }
FN(jint, CParserData_inc_1Lock)(JNIEnv* env, jobject, jint l, jint) { return guard(env, "inc_Lock", [&] { return jint(++get<Parser>(l)->lock); }); }
FN(jint, CParserData_dec_1Lock)(JNIEnv* env, jobject, jint l, jint) { return guard(env, "dec_Lock", [&] { return jint(--get<Parser>(l)->lock); }); }
FN(jboolean, CParserData_Init)(JNIEnv* env, jobject, jint l, jint) {
    return guard(env, "Init", [&] { auto p = get<Parser>(l); p->cur = 0; p->init = true; return JNI_TRUE; });
}
FN(void, CParserData_Reset)(JNIEnv* env, jobject, jint l, jint) { guard(env, "Reset", [&] { auto p = get<Parser>(l); p->cur = 0; p->init = false; }); }
FN(jboolean, CParserData_SupportType)(JNIEnv* env, jobject, jint check, jstring type, jint l, jint) {
    return guard(env, "SupportType", [&] { get<Parser>(l); return jboolean(check >= 0 && check <= 2 && J(env, type) == u"X12"); });
}

// ================================================================ XData back to X12
struct XNode { str name, text; Pairs attrs; std::vector<XNode> kids; };

// A small XML reader: elements, attributes, text, the five entities and character references.
struct XmlReader {
    const str& s;
    size_t p = 0;
    bool at(const str& t) const { return s.compare(p, t.size(), t) == 0; }
    bool skipPast(const str& t) {
        size_t q = s.find(t, p);
        p = q == str::npos ? s.size() : q + t.size();
        return q != str::npos;
    }
    void ws() { while (p < s.size() && (s[p] == u' ' || s[p] == u'\t' || s[p] == u'\r' || s[p] == u'\n')) p++; }
    bool misc() {
        for (;;) {
            ws();
            if (at(u"<?")) { if (!skipPast(u"?>")) return false; }
            else if (at(u"<!--")) { if (!skipPast(u"-->")) return false; }
            else return true;
        }
    }
    str name() {
        size_t b = p;
        while (p < s.size() && str(u" \t\r\n/>=<").find(s[p]) == str::npos) p++;
        return s.substr(b, p - b);
    }
    bool text(str& out, char16_t stop) {
        while (p < s.size() && s[p] != stop) {
            if (s[p] != u'&') { out += s[p++]; continue; }
            size_t e = s.find(u';', p);
            if (e == str::npos) return false;
            str ent = s.substr(p + 1, e - p - 1);
            p = e + 1;
            if (ent == u"amp") out += u'&'; else if (ent == u"lt") out += u'<'; else if (ent == u"gt") out += u'>';
            else if (ent == u"quot") out += u'"'; else if (ent == u"apos") out += u'\'';
            else if (ent.size() > 1 && ent[0] == u'#') {
                bool hex = ent[1] == u'x';
                str digits = ent.substr(hex ? 2 : 1);
                if (digits.empty() || digits.find_first_not_of(hex ? u"0123456789abcdefABCDEF" : u"0123456789") != str::npos) return false;
                out += char16_t(std::stoul(U8(digits), nullptr, hex ? 16 : 10));
            } else return false;
        }
        return p < s.size();
    }
    bool element(XNode& n) {
        if (!at(u"<")) return false;
        p++;
        n.name = name();
        if (n.name.empty()) return false;
        for (;;) {
            ws();
            if (at(u"/>")) { p += 2; return true; }
            if (at(u">")) { p++; break; }
            str an = name();
            ws();
            if (an.empty() || !at(u"=")) return false;
            p++;
            ws();
            if (!at(u"\"") && !at(u"'")) return false;
            str v;
            if (!text(v, s[p++])) return false;
            p++;
            n.attrs.push_back({an, v});
        }
        for (;;) {
            if (p >= s.size()) return false;
            if (at(u"</")) {
                p += 2;
                if (name() != n.name) return false;
                ws();
                if (!at(u">")) return false;
                p++;
                return true;
            }
            if (at(u"<!--")) { if (!skipPast(u"-->")) return false; continue; }
            if (at(u"<")) { n.kids.emplace_back(); if (!element(n.kids.back())) return false; continue; }
            if (!text(n.text, u'<')) return false;
        }
    }
};
static str attrOf(const XNode& n, const str& name) {
    for (auto& a : n.attrs) if (a.first == name) return a.second;
    return str();
}
// Turns one XData document into X12; false when it is not of the XData form.
static bool fromXData(const str& doc, str& out, str& key) {
    XmlReader r{doc};
    XNode root;
    if (!r.misc() || !r.element(root) || !r.misc() || r.p != doc.size() || root.name != u"Interchange") return false;
    str es = attrOf(root, u"ElementSeparator"), cs = attrOf(root, u"ComponentSeparator"), st = attrOf(root, u"SegmentTerminator");
    if (es.size() != 1 || cs.size() != 1 || st.size() != 1) return false;
    out.clear();
    for (const XNode& seg : root.kids) {
        out += seg.name;
        for (const XNode& el : seg.kids) {
            if (!el.kids.empty()) return false;
            out += es + el.text;
        }
        out += st;
        if (seg.name == u"ISA" && seg.kids.size() > 12) key = seg.kids[12].text;
    }
    return true;
}
// A document's bytes, decoded as its byte order mark or encoding= declaration says, UTF-8 otherwise.
static str decodeDoc(const std::string& b) {
    auto u = [&](size_t i) { return (unsigned char)b[i]; };
    if (b.size() >= 2 && ((u(0) == 0xFE && u(1) == 0xFF) || (u(0) == 0xFF && u(1) == 0xFE))) {
        bool be = u(0) == 0xFE;
        str r;
        for (size_t i = 2; i + 1 < b.size(); i += 2) r += char16_t(be ? u(i) << 8 | u(i + 1) : u(i + 1) << 8 | u(i));
        return r;
    }
    size_t e = b.find("encoding=");
    if (e != std::string::npos && e + 10 < b.size()) {
        size_t end = b.find(b[e + 9], e + 10);
        std::string enc = b.substr(e + 10, end == std::string::npos ? 0 : end - e - 10);
        for (char& c : enc) c = char(toupper((unsigned char)c));
        for (const char* latin : {"ISO-8859-1", "ISO8859_1", "ISO8859-1", "LATIN1", "US-ASCII", "ASCII"})
            if (enc == latin) return A(b);
    }
    return fromU8(b, b.compare(0, 3, "\xEF\xBB\xBF") == 0 ? 3 : 0);
}
static std::string latin1Bytes(const str& s) {
    std::string r;
    for (char16_t c : s) r += char(c);
    return r;
}

// ================================================================ JNI: IXDataToNative
FN(jint, IXDataToNative_ConstructorXD2N_1Native)(JNIEnv* env, jobject self, jboolean) {
    return guard(env, "Constructor", [&] { fill(env, self, make_shared<XD2N>()); return jint(0); });
}
FN(void, IXDataToNative_Destructor)(JNIEnv* env, jobject, jint l, jint) { guard(env, "Destructor", [&] { drop(l); }); }
FN(void, IXDataToNative_SetDataNative)(JNIEnv* env, jobject, jint cl, jint, jint l, jint) {
    guard(env, "SetData", [&] {
        auto c = get<DataCase>(cl);
        str text = c->load();
        get<XD2N>(l)->docs.push_back(c->chars ? text : decodeDoc(latin1Bytes(text)));
    });
}
FN(void, IXDataToNative_SetXDataNative)(JNIEnv* env, jobject, jbyteArray data, jint l, jint) {
    guard(env, "SetXData", [&] { get<XD2N>(l)->docs.push_back(decodeDoc(bytes(env, data))); });
}
static void addFile(jint l, const str& path) { get<XD2N>(l)->docs.push_back(decodeDoc(readBytes(path))); }
FN(void, IXDataToNative_SetXDataFileNative)(JNIEnv* env, jobject, jstring file, jint l, jint) {
    guard(env, "SetXDataFile", [&] { addFile(l, J(env, file)); });
}
FN(void, IXDataToNative_SetXDataBatchNative___3_3BII)(JNIEnv* env, jobject, jobjectArray docs, jint l, jint) {
    guard(env, "SetXDataBatch", [&] {
        auto x = get<XD2N>(l);
        for (jsize i = 0; docs && i < env->GetArrayLength(docs); i++) {
            auto a = static_cast<jbyteArray>(env->GetObjectArrayElement(docs, i));
            x->docs.push_back(decodeDoc(bytes(env, a)));
            env->DeleteLocalRef(a);
        }
    });
}
FN(void, IXDataToNative_SetXDataFileBatchNative)(JNIEnv* env, jobject, jobjectArray files, jint l, jint) {
    guard(env, "SetXDataFileBatch", [&] { for (const str& f : strings(env, files)) addFile(l, f); });
}
FN(void, IXDataToNative_SetModeNative)(JNIEnv* env, jobject, jint mode, jint l, jint) { guard(env, "SetMode", [&] { get<XD2N>(l)->mode = mode; }); }
FN(void, IXDataToNative_ExecuteNative)(JNIEnv* env, jobject self, jint l, jint) {
    guard(env, "Execute", [&] {
        auto c = get<XD2N>(l);
        auto audit = newAudit(u"XData", c->mode);
        Pairs valid;
        c->natives.clear();
        for (const str& doc : c->docs) {
            str native, key;
            if (!fromXData(doc, native, key)) {
                audit->add(1, u"Error", u"Not an XData document", nullptr, str(), doc, nullptr, -2);
                continue;
            }
            valid.push_back({key, doc});
            if (!(c->mode & ACTION_NATIVE)) continue;
            c->natives.push_back(native);
            X12 x = parseX12(native);
            deliver(*c, x, makeXData(x, false));
        }
        c->audit = audit;
        if (commits(c->mode)) commit(env, self, valid, true);
    });
}
FN(jobject, IXDataToNative_GetAuditNative)(JNIEnv* env, jobject, jint l, jint) {
    return guard(env, "GetAudit", [&] { return wrap(env, CLS("IAudit"), get<XD2N>(l)->audit); });
}
FN(jobjectArray, IXDataToNative_GetNativeNative)(JNIEnv* env, jobject, jint l, jint) {
    return guard(env, "GetNative", [&] { return toArray(env, get<XD2N>(l)->natives); });
}
FN(void, IXDataToNative_SetSelectorNative)(JNIEnv* env, jobject, jobject, jint l, jint) { guard(env, "SetSelector", [&] { get<XD2N>(l); }); }
FN(void, IXDataToNative_SetSelectorsNative)(JNIEnv* env, jobject, jobject, jint l, jint) { guard(env, "SetSelectors", [&] { get<XD2N>(l); }); }
FN(void, IXDataToNative_SetParamNative)(JNIEnv* env, jobject, jstring n, jstring v, jint l, jint) {
    guard(env, "SetParam", [&] { (*get<XD2N>(l)->params)[J(env, n)] = J(env, v); });
}
FN(void, IXDataToNative_RegisterClientNative)(JNIEnv* env, jobject, jint cl, jint, jint l, jint) {
    guard(env, "RegisterClient", [&] { registerClient(cl, l, true); });
}
FN(void, IXDataToNative_UnregisterClientNative)(JNIEnv* env, jobject, jint cl, jint, jint l, jint) {
    guard(env, "UnregisterClient", [&] { registerClient(cl, l, false); });
}

// ================================================================ JNI: IAckCreator
struct Ack : Obj { shared_ptr<Audit> audit; Params params; std::vector<str> docs; };
FN(void, IAckCreator_Constructor)(JNIEnv* env, jobject self) { guard(env, "Constructor", [&] { fill(env, self, make_shared<Ack>()); }); }
FN(void, IAckCreator_Destructor)(JNIEnv* env, jobject, jint l, jint) { guard(env, "Destructor", [&] { drop(l); }); }
FN(void, IAckCreator_SetSelectorNative)(JNIEnv* env, jobject, jobject, jint l, jint) { guard(env, "SetSelector", [&] { get<Ack>(l); }); }
FN(void, IAckCreator_SetAuditNative)(JNIEnv* env, jobject, jint al, jint, jint l, jint) {
    guard(env, "SetAudit", [&] { get<Ack>(l)->audit = get<Audit>(al); });
}
FN(void, IAckCreator_ExecuteNative)(JNIEnv* env, jobject, jint l, jint) {
    guard(env, "Execute", [&] {
        auto k = get<Ack>(l);
        if (!k->audit) fail(E_NOTSET, u"no audit set");
        bool rejected = false;
        str errors;
        for (auto& f : k->audit->errs) {
            rejected = rejected || f->sev == u"Error";
            errors += u"<Error" + attr(u"Segment", f->segId) + attr(u"Position", num(f->pos)) + attr(u"Severity", f->sev) + u">"
                      + esc(f->brief) + u"</Error>\n";
        }
        str doc = u"<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Acknowledgment" + attr(u"AuditGUID", k->audit->guid)
                  + attr(u"Status", rejected ? u"Rejected" : u"Accepted") + attr(u"ErrorCount", num(k->audit->count));
        for (auto& kv : k->params) doc += attr(kv.first, kv.second);
        k->docs = {doc + u">\n" + errors + u"</Acknowledgment>\n"};
    });
}
FN(jobjectArray, IAckCreator_GetAckXDataNative)(JNIEnv* env, jobject, jint l, jint) {
    return guard(env, "GetAckXData", [&] { return toArray(env, get<Ack>(l)->docs); });
}
FN(void, IAckCreator_SetParamNative)(JNIEnv* env, jobject, jstring n, jstring v, jint l, jint) {
    guard(env, "SetParam", [&] { get<Ack>(l)->params[J(env, n)] = J(env, v); });
}

// ================================================================ JNI: IXDataCreator
static std::pair<str, str>& docAt(jint l, jint i) {
    auto c = get<XDCreator>(l);
    if (i < 0 || i >= jint(c->docs.size())) fail(E_RANGE, u"XData index " + num(i) + u" out of range");
    return c->docs[i];
}
FN(void, IXDataCreator_ConstructorNative)(JNIEnv* env, jobject self) { guard(env, "Constructor", [&] { fill(env, self, make_shared<XDCreator>()); }); }
FN(void, IXDataCreator_Destructor)(JNIEnv* env, jobject, jint l, jint) { guard(env, "Destructor", [&] { drop(l); }); }
FN(jint, IXDataCreator_GetXDataCountNative)(JNIEnv* env, jobject, jint l, jint) {
    return guard(env, "GetXDataCount", [&] { return jint(get<XDCreator>(l)->docs.size()); });
}
FN(jstring, IXDataCreator_GetXDataNative)(JNIEnv* env, jobject, jint i, jint l, jint) { return guard(env, "GetXData", [&] { return J(env, docAt(l, i).second); }); }
FN(jstring, IXDataCreator_GetKeyNative)(JNIEnv* env, jobject, jint i, jint l, jint) { return guard(env, "GetKey", [&] { return J(env, docAt(l, i).first); }); }
FN(jstring, IXDataCreator_PopFrontXDataNative)(JNIEnv* env, jobject, jint l, jint) {
    return guard(env, "PopFrontXData", [&]() -> jstring {
        auto c = get<XDCreator>(l);
        if (c->docs.empty()) return nullptr;
        str d = c->docs.front().second;
        c->docs.pop_front();
        return J(env, d);
    });
}
FN(void, IXDataCreator_SuppressEnvelopeHandlingNative)(JNIEnv* env, jobject, jint l, jint) {
    guard(env, "SuppressEnvelopeHandling", [&] { get<XDCreator>(l)->suppress = true; });
}

// ================================================================ JNI: logical data
FN(void, ILogicalDataReporter_ConstructorNative)(JNIEnv* env, jobject self) { guard(env, "Constructor", [&] { fill(env, self, make_shared<Reporter>()); }); }
FN(void, ILogicalDataReporter_Destructor)(JNIEnv* env, jobject, jint l, jint) { guard(env, "Destructor", [&] { drop(l); }); }
FN(void, ILogicalDataReporter_setHandlerNative)(JNIEnv* env, jobject, jint hl, jint, jint l, jint) {
    guard(env, "setHandler", [&] { get<Reporter>(l)->handler = hl ? get<Obj>(hl) : nullptr; });
}
FN(void, ILogicalDataReporter_removeHandlerNative)(JNIEnv* env, jobject, jint l, jint) { guard(env, "removeHandler", [&] { get<Reporter>(l)->handler = nullptr; }); }
FN(void, ILogicalDataReporter_traverseNative)(JNIEnv* env, jobject, jint, jint, jobject special, jint, jint, jobject store, jint l, jint) {
    guard(env, "traverse", [&] {
        auto r = get<Reporter>(l);
        if (special) {
            str clean;
            for (auto& s : r->segs) clean += s.text + r->term;
            writeU16(env, special, clean);
        }
        for (shared_ptr<Obj> h = r->handler; h;) {
            if (auto sp = std::dynamic_pointer_cast<Splitter>(h)) {
                sp->results.clear();
                for (auto& s : r->segs) sp->results.push_back({s.path, s.text});
                h = sp->next;
            } else if (auto st = std::dynamic_pointer_cast<Streamer>(h)) {
                str rep = u"<LogicalData" + attr(u"Segments", num(long(r->segs.size()))) + u">\n";
                for (auto& s : r->segs)
                    rep += u"<Node" + attr(u"Path", s.path) + (st->inbound ? attr(u"Status", s.err ? u"Invalid" : u"Valid") : str()) + u"/>\n";
                writeU16(env, store, rep + u"</LogicalData>\n");
                h = nullptr;
            } else {
                h = nullptr;
            }
        }
    });
}

FN(void, IDataSplitter_ConstructorNative)(JNIEnv* env, jobject self) { guard(env, "Constructor", [&] { fill(env, self, make_shared<Splitter>()); }); }
FN(void, IDataSplitter_Destructor)(JNIEnv* env, jobject, jint l, jint) { guard(env, "Destructor", [&] { drop(l); }); }
FN(void, IDataSplitter_setNextHandlerNative)(JNIEnv* env, jobject, jint hl, jint, jint l, jint) {
    guard(env, "setNextHandler", [&] { get<Splitter>(l)->next = get<Obj>(hl); });
}
FN(void, IDataSplitter_removeNextHandlerNative)(JNIEnv* env, jobject, jint l, jint) { guard(env, "removeNextHandler", [&] { get<Splitter>(l)->next = nullptr; }); }
FN(jint, IDataSplitter_getResultCountNative)(JNIEnv* env, jobject, jint l, jint) {
    return guard(env, "getResultCount", [&] { return jint(get<Splitter>(l)->results.size()); });
}
FN(jstring, IDataSplitter_getGetResultNative__ILjava_io_OutputStream_2II)(JNIEnv* env, jobject, jint i, jobject out, jint l, jint) {
    return guard(env, "getResult", [&] {
        auto sp = get<Splitter>(l);
        if (i < 0 || i >= jint(sp->results.size())) fail(E_RANGE, u"result index " + num(i) + u" out of range");
        writeU16(env, out, sp->results[i].second);
        return J(env, sp->results[i].first);
    });
}
static jboolean nthResult(JNIEnv* env, jint l, const str& path, jint n, jobject out) {
    for (auto& r : get<Splitter>(l)->results)
        if (r.first == path && n-- == 0) { writeU16(env, out, r.second); return JNI_TRUE; }
    return JNI_FALSE;
}
FN(jboolean, IDataSplitter_getGetResultNative__Ljava_lang_String_2Ljava_io_OutputStream_2II)(JNIEnv* env, jobject, jstring path, jobject out, jint l, jint) {
    return guard(env, "getResult", [&] { return nthResult(env, l, J(env, path), 0, out); });
}
FN(jboolean, IDataSplitter_getGetComplexResultNative)(JNIEnv* env, jobject, jstring path, jint i, jobject out, jint l, jint) {
    return guard(env, "getComplexResult", [&] { return nthResult(env, l, J(env, path), i, out); });
}

FN(void, ILogicalDataStreamer_ConstructorNative)(JNIEnv* env, jobject self, jboolean inbound) {
    guard(env, "Constructor", [&] {
        auto s = make_shared<Streamer>();
        s->inbound = inbound;
        fill(env, self, s);
    });
}
FN(void, ILogicalDataStreamer_Destructor)(JNIEnv* env, jobject, jint l, jint) { guard(env, "Destructor", [&] { drop(l); }); }

// ================================================================ JNI: JniSelector
static JavaVM* g_vm = nullptr;
struct Selector : Obj {
    std::vector<Params> recs;
    int cur = -1;
    std::map<str, jobject> streams;  // global references to ByteArrayOutputStreams
    Params ctl;
    ~Selector() override {
        JNIEnv* env = nullptr;
        if (g_vm && g_vm->GetEnv(reinterpret_cast<void**>(&env), JNI_VERSION_1_6) == JNI_OK)
            for (auto& kv : streams) env->DeleteGlobalRef(kv.second);
    }
    const str* value(const str& key) const {
        if (cur < 0) return nullptr;
        auto it = recs[cur].find(key);
        return it == recs[cur].end() ? nullptr : &it->second;
    }
    jobject stream(const str& key) const {
        auto it = streams.find(key);
        return it == streams.end() ? nullptr : it->second;
    }
};
static Params record(JNIEnv* env, jobjectArray keys, jobjectArray values) {
    auto k = strings(env, keys), v = strings(env, values);
    Params r;
    for (size_t i = 0; i < k.size() && i < v.size(); i++) r[k[i]] = v[i];
    return r;
}
FN(void, JniSelector_Constructor)(JNIEnv* env, jobject self) {
    guard(env, "Constructor", [&] {
        env->GetJavaVM(&g_vm);
        fill(env, self, make_shared<Selector>());
    });
}
FN(void, JniSelector_Destructor)(JNIEnv* env, jobject, jint l, jint) { guard(env, "Destructor", [&] { drop(l); }); }
FN(jboolean, JniSelector_DoLookupNative)(JNIEnv* env, jobject, jobjectArray keys, jobjectArray values, jint l, jint) {
    return guard(env, "doLookup", [&] {
        auto s = get<Selector>(l);
        Params want = record(env, keys, values);
        s->cur = -1;
        for (size_t i = 0; i < s->recs.size() && s->cur < 0; i++) {
            bool all = true;
            for (auto& kv : want) {
                auto it = s->recs[i].find(kv.first);
                all = all && it != s->recs[i].end() && it->second == kv.second;
            }
            if (all) s->cur = int(i);
        }
        return jboolean(s->cur >= 0);
    });
}
FN(jstring, JniSelector_GetValueNative)(JNIEnv* env, jobject, jstring key, jint l, jint) {
    return guard(env, "getValue", [&]() -> jstring {
        auto s = get<Selector>(l);
        str k = J(env, key);
        if (const str* v = s->value(k)) return J(env, *v);
        jobject os = s->stream(k);
        if (!os) return nullptr;
        auto r = static_cast<jstring>(env->CallObjectMethod(os, env->GetMethodID(env->GetObjectClass(os), "toString", "()Ljava/lang/String;")));
        check(env);
        return r;
    });
}
FN(jbyteArray, JniSelector_GetValueBlobNative)(JNIEnv* env, jobject, jstring key, jint l, jint) {
    return guard(env, "getValueBlob", [&]() -> jbyteArray {
        auto s = get<Selector>(l);
        str k = J(env, key);
        if (const str* v = s->value(k)) return toBytes(env, U8(*v));
        jobject os = s->stream(k);
        if (!os) return nullptr;
        auto r = static_cast<jbyteArray>(env->CallObjectMethod(os, env->GetMethodID(env->GetObjectClass(os), "toByteArray", "()[B")));
        check(env);
        return r;
    });
}
FN(void, JniSelector_DoCommitNative)(JNIEnv* env, jobject, jobjectArray keys, jobjectArray values, jint l, jint) {
    guard(env, "doCommit", [&] { get<Selector>(l)->recs.push_back(record(env, keys, values)); });
}
FN(void, JniSelector_ResetNative)(JNIEnv* env, jobject, jint l, jint) { guard(env, "reset", [&] { get<Selector>(l)->cur = -1; }); }
FN(jobject, JniSelector_CloneNative)(JNIEnv* env, jobject, jint l, jint) {
    return guard(env, "cloneSelector", [&] {
        auto c = make_shared<Selector>();
        c->recs = get<Selector>(l)->recs;
        return wrap(env, CLS("JniSelector"), c);
    });
}
FN(jobject, JniSelector_GetStreamNative)(JNIEnv* env, jobject, jstring key, jint l, jint) {
    return guard(env, "getStream", [&] {
        auto s = get<Selector>(l);
        jobject& os = s->streams[J(env, key)];
        if (!os) {
            jclass c = env->FindClass("java/io/ByteArrayOutputStream");
            jobject o = env->NewObject(c, env->GetMethodID(c, "<init>", "()V"));
            check(env);
            os = env->NewGlobalRef(o);
        }
        return env->NewLocalRef(os);
    });
}
FN(jboolean, JniSelector_SetControlNumberNative)(JNIEnv* env, jobject, jstring key, jstring value, jint l, jint) {
    return guard(env, "setControlNumber", [&] {
        auto s = get<Selector>(l);
        str v = J(env, value);
        if (v.empty() || v.find_first_not_of(u"0123456789") != str::npos) return JNI_FALSE;
        s->ctl[J(env, key)] = v;
        return JNI_TRUE;
    });
}
FN(jstring, JniSelector_GetNextControlNumberNative)(JNIEnv* env, jobject, jstring key, jint l, jint) {
    return guard(env, "getNextControlNumber", [&] {
        auto s = get<Selector>(l);
        auto it = s->ctl.find(J(env, key));
        str v = it == s->ctl.end() ? u"0" : it->second;
        int i = int(v.size()) - 1;
        for (; i >= 0 && v[i] == u'9'; i--) v[i] = u'0';
        if (i < 0) v.insert(v.begin(), u'1'); else v[i]++;
        s->ctl[J(env, key)] = v;
        return J(env, v);
    });
}
