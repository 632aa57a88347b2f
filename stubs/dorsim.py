#!/usr/bin/python3
"""dorsim: stand-in for the DOR card, its kernel driver and the DOMs cabled to it.

DOMHub talks to DOR cards through their driver: the proc tree /proc/driver/domhub and one byte
stream per DOM (the driver-socket process `domserv -dh`, and the device /dev/dhc<c>w<p>d<A|B>).
No such card exists here, so this program, run as root with /usr/bin/python3 and Debian's
python3-fusepy, plays all of it:
- a FUSE filesystem on /proc/driver serving domhub/... (fpga, syncgps, is-plugged, pwr, current,
  pwrall, and per DOM is-communicating, id, softboot, comstat, tcalib);
- each DOM's stream on TCP 127.0.0.1 port 4501 + 8*card + 2*pair + (A ? 0 : 1), and the same
  stream as /dev/dhc<c>w<p>d<A|B>, a link to /proc/driver/dhdev/dhc<c>w<p>d<A|B>;
- the DOMs: config boot, iceboot, domapp and STF, each answering from the DOM's own state.

    dorsim.py --dom 0:0:A:0123456789ab --dom 0:0:B:0123456789ac
              [--start off|configboot|iceboot|domapp]

A --dom is card:pair:A|B:12-hex-digit-id.
A pair with DOMs is cabled. SIGTERM or SIGINT unmounts and removes the /dev links.
"""
import argparse, errno, os, random, re, socket, stat, struct, subprocess, sys, threading, time
from collections import deque
from fusepy import FUSE, FuseOSError, Operations

MOUNT, DEVDIR, BASE_PORT = "/proc/driver", "/dev", 4501
DOR_HZ, DOM_HZ, MAXPAY, EMPTY_DELAY = 20000000, 40000000, 4088, 0.08
T0 = time.monotonic()
LOCK = threading.RLock()


def dor_clock(t=None):
    """DOR card clock, 20 MHz ticks since the stand-in started."""
    return max(0, int(((time.monotonic() if t is None else t) - T0) * DOR_HZ))


def pulse(i, at, amp):
    """A bipolar calibration-like pulse: rises at sample `at`, crosses below baseline, settles."""
    shape = (40, 120, 200, 240, 230, 180, 120, 60, 15, -25, -45, -40, -25, -12, -4)
    k = i - at
    return int(shape[k] * amp / 240) if 0 <= k < len(shape) else 0


class Dom:
    def __init__(self, card, pair, ab, domid):
        self.card, self.pair, self.ab, self.domid = card, pair, ab, domid
        self.name = "DOM-" + domid
        self.state, self.buf, self.line, self.t_on, self.tcal = "off", b"", b"", 0.0, None
        self.rx_bytes = self.tx_bytes = self.rx_msgs = self.tx_msgs = 0
        self.reset_app()

    def where(self):
        return "Card %d Pair %d DOM %s" % (self.card, self.pair, self.ab)

    def clock(self, t=None):
        """DOM clock, 40 MHz ticks since power-up."""
        return max(0, int(((time.monotonic() if t is None else t) - self.t_on) * DOM_HZ))

    def power(self, on):
        if on and self.state == "off":
            self.t_on = time.monotonic()
            self.boot("configboot")
        elif not on and self.state != "off":
            self.boot("off")

    def boot(self, state):
        """Enters a state; a restart (softboot, power) also drops unread input."""
        if state in ("off", "configboot", "iceboot"):
            self.buf = b""
        self.state, self.line = state, b""
        if state == "domapp":
            self.reset_app()
        print("dorsim: %s -> %s" % (self.where(), state), flush=True)

    def reset_app(self):
        """domapp's settings as it starts."""
        self.dac, self.adc_base = [0] * 16, [2047, 2520, 1815, 512, 780, 620, 430, 1270]
        self.trig = self.atwd = self.mux = self.prate = self.pulser = 0
        self.hv_on = self.hv = self.hv_limit = self.deadtime = self.lc_mode = 0
        self.lc_win, self.moni, self.next_moni = [0, 0, 0, 0], [0, 0], [0, 0]
        self.fmt, self.run, self.fb, self.next_hit = b"\0\0\0", None, None, 0.0
        self.msg_rx = self.msg_tx = 0

    # ---- the byte stream: returns a list of (delay s, bytes), each one write
    def feed(self, data):
        self.rx_bytes, self.rx_msgs = self.rx_bytes + len(data), self.rx_msgs + 1
        if self.state == "off":
            return []
        self.buf += data
        out = []
        while True:
            state = self.state
            out += getattr(self, "in_" + state)()
            if self.state == state or not self.buf:
                return out

    def in_configboot(self):
        i = self.buf.find(b"r")
        self.buf = self.buf[i + 1:] if i >= 0 else b""
        if i >= 0:
            self.boot("iceboot")
        return []

    def in_iceboot(self):
        out = b""
        while self.buf:
            m = re.search(rb"[\r\n]", self.buf)
            if not m:
                out, self.line, self.buf = out + self.buf, self.line + self.buf, b""
                break
            end = m.end()
            while end < len(self.buf) and self.buf[end] in b"\r\n":
                end += 1
            line = (self.line + self.buf[:m.start()]).strip()
            out, self.line, self.buf = out + self.buf[:end], b"", self.buf[end:]
            if line == b"domid type crrf type":
                out += self.domid.encode()
            elif line in (b"domapp", b"testdomapp"):
                self.boot("domapp")
                break
            elif line == b"stf":
                self.boot("stf")
                break
        return [(0, out)] if out else []

    def in_stf(self):
        out = b""
        while b"\r" in self.buf:
            line, _, self.buf = self.buf.partition(b"\r")
            if line.strip() == b"OK":
                out += b"OK\r"
        return [(0, out)] if out else []

    def in_domapp(self):
        out = []
        while len(self.buf) >= 8 and self.state == "domapp":
            n = struct.unpack(">H", self.buf[2:4])[0]
            if len(self.buf) < 8 + n:
                break
            t, s, p, self.buf = self.buf[0], self.buf[1], self.buf[8:8 + n], self.buf[8 + n:]
            self.msg_rx += 1
            try:
                delay, status, pay = self.request(t, s, p)
            except (struct.error, IndexError):
                delay, status, pay = 0, 5, b""          # service protocol error
            out.append((delay, struct.pack(">BBHBBBB", t, s, len(pay), 0, 0, 0, status) + pay))
            self.msg_tx += 1
        return out

    # ---- domapp: one request, one reply (delay, status, payload)
    def request(self, t, s, p):
        H, u16 = (lambda *v: struct.pack(">%dH" % len(v), *v)), (lambda o: struct.unpack(">H", p[o:o + 2])[0])
        if 0 < s < 10:                                   # generic service subtypes, any type
            pay = {1: b"\0", 2: b"\0\0", 3: b"No error", 4: b"\1\0",
                   6: struct.pack(">III", self.msg_rx, 0, 0),
                   8: bytes([0, 0, 0, 1, 0]) + bytes(12) + b"No error"}.get(s)
            return (0, 1, pay) if pay is not None else (0, 4, b"")
        if t == 1:
            if s == 10: return 0, 1, self.domid.encode()
            if s == 11: return 0, 1, self.name.encode()
            if s == 12: return 0, 1, b"\1\0"
            if s == 14: return 0, 1, struct.pack(">IIIII", self.msg_rx, self.msg_tx, 0, 0, 0)
            if s == 16: self.msg_rx = self.msg_tx = 0; return 0, 1, b""
            if s == 17: i = int(self.domid, 16); return 0, 1, struct.pack(">II", i & 0xFFFFFFFF, i >> 16)
            if s == 18: return 0, 1, p
            if s == 23: self.boot("iceboot"); return 0, 1, b""   # reboot from flash
            if s == 24: return 0, 1, b"dorsim-domapp-1.0"
        elif t == 2:
            if s == 10: return 0, 1, H(*self.adcs())
            if s == 11: a = self.adcs(); return 0, 1, H(a[p[0]] if p[0] < 8 else 0)
            if s == 12: return 0, 1, H(*self.dac)
            if s == 13: self.dac[p[0]] = u16(2); return 0, 1, b""
            if s == 14: self.hv = u16(0); return 0, 1, b""
            if s in (16, 18): self.hv_on = int(s == 16); return 0, 1, b""
            if s == 22: return 0, 1, bytes([self.hv_on, 0]) + H(self.hv_adc(), self.hv)
            if s == 28: return 0, 1, H(self.hv_limit)
            if s == 29: self.hv_limit = u16(0); return 0, 1, b""
            if s == 30: return 0, 1, H(self.dac[p[0]])
            for setter, getter, name in ((31, 32, "trig"), (33, 34, "atwd"), (35, 36, "mux"), (45, 46, "lc_mode")):
                if s == setter: setattr(self, name, p[0]); return 0, 1, b""
                if s == getter: return 0, 1, bytes([getattr(self, name)])
            if s == 37: self.prate = u16(0); return 0, 1, b""
            if s == 38: return 0, 1, H(self.prate)
            if s in (39, 40): self.pulser = int(s == 39); return 0, 1, b""
            if s == 41: return 0, 1, bytes([self.pulser])
            if s == 42: spe = self.spe_rate(); return 0, 1, struct.pack(">II", spe, spe // 20)
            if s == 43: self.deadtime = struct.unpack(">i", p[:4])[0]; return 0, 1, b""
            if s == 44: return 0, 1, struct.pack(">i", self.deadtime)
            if s == 47: self.lc_win = list(struct.unpack(">IIII", p[:16])); return 0, 1, b""
            if s == 48: return 0, 1, struct.pack(">IIII", *self.lc_win)
        elif t == 3:
            if s == 10: return 0, 1, bytes([int(self.run is not None)])
            if s == 11: d = self.get_data(); return (0 if d else EMPTY_DELAY), 1, d
            if s == 12: d = self.get_moni(); return (0 if d else EMPTY_DELAY), 1, d
            if s == 13:
                self.moni = list(struct.unpack(">II", p[:8]))
                self.next_moni = [self.clock() + iv for iv in self.moni]
                return 0, 1, b""
            if s == 14: self.fmt = bytes(p[:3]); return 0, 1, b""
            if s == 22: self.next_hit = float(self.clock()); return 0, 1, b""
            if s == 23: return 0, 1, ("FB" + self.domid).encode()
        elif t == 4:
            if s in (12, 27):
                self.run, self.next_hit = ("fb" if s == 27 else "run"), float(self.clock())
                self.fb = struct.unpack(">5H", p[:10]) if s == 27 else None
                return 0, 1, b""
            if s in (13, 28): self.run = self.fb = None; return 0, 1, b""
        else:
            return 0, 2, b""                             # unknown service
        return 0, 4, b""                                 # unknown function

    # ---- readings built from the DOM's state
    def adcs(self):
        a = [v + random.randint(-3, 3) for v in self.adc_base]
        a[3] += 40 * self.hv_on                          # the HV base draws on the 5 V supply
        return a

    def hv_adc(self):
        return max(0, self.hv + random.randint(-2, 2)) if self.hv_on else 0

    def spe_rate(self):
        dark = 700 + random.randint(-30, 30) if self.hv_on else 0
        return dark + (self.prate if self.pulser else 0)

    def hit_rate(self):
        if self.fb:
            return self.fb[4]
        if self.pulser:
            return self.prate
        return 100 if self.trig in (0, 1) else self.spe_rate()

    def hit(self, tick):
        """An engineering-format hit: u16 length, u16 format 2, ATWD, FADC count, format bytes,
        trigger mode, spare, 48-bit DOM clock; then FADC (u16) and the ATWD channels read out."""
        amp, body = random.randint(50, 600), b""
        body += b"".join(struct.pack(">H", max(0, 50 + pulse(i, 4, amp) // 2)) for i in range(self.fmt[0]))
        for ch, mask in enumerate((self.fmt[1] & 15, self.fmt[1] >> 4, self.fmt[2] & 15, self.fmt[2] >> 4)):
            if mask & 1:
                n, wide = (32, 64, 16, 128)[mask >> 2], mask & 2
                v = [max(0, 130 + pulse(i, n // 4, amp >> (3 * ch)) + random.randint(-1, 1)) for i in range(n)]
                body += struct.pack(">%dH" % n, *v) if wide else bytes(min(255, x) for x in v)
        head = struct.pack(">HHBBBBBB", 16 + len(body), 2, self.atwd & 1, self.fmt[0], self.fmt[1],
                           self.fmt[2], self.trig, 0)
        return head + tick.to_bytes(6, "big") + body

    def get_data(self):
        if not self.run:
            return b""
        now, rate, out = self.clock(), self.hit_rate(), b""
        self.next_hit = max(self.next_hit, now - DOM_HZ)          # the buffer holds one second
        while rate > 0 and self.next_hit <= now:
            h = self.hit(int(self.next_hit))
            if len(out) + len(h) > MAXPAY:
                break
            out += h
            self.next_hit += random.expovariate(rate) * DOM_HZ
        if rate <= 0:
            self.next_hit = float(now)
        return out

    def moni_rec(self, kind, tick):
        """Monitor record: u16 length, u16 type, 48-bit DOM clock, body. Type 0xC8 hardware state
        (ADCs, DACs, HV set/read, SPE/MPE rates); 0xCA configuration state."""
        if kind == 0:
            spe = self.spe_rate()
            body = struct.pack(">BB8H16HHHII", 1, 0, *self.adcs(), *self.dac, self.hv, self.hv_adc(), spe, spe // 20)
        else:
            body = struct.pack(">BBH6sH8sHHH8BHII", 1, 0, 0, bytes.fromhex(self.domid), 0, bytes(8), 1, 0, 1,
                               *([1, 0] * 4), 0, self.trig, int.from_bytes(self.fmt, "big"))
        return struct.pack(">HH", 10 + len(body), (0xC8, 0xCA)[kind]) + tick.to_bytes(6, "big") + body

    def get_moni(self):
        now, out = self.clock(), b""
        for kind in (0, 1):
            iv = self.moni[kind]
            self.next_moni[kind] = max(self.next_moni[kind], now - 10 * iv)
            while iv and self.next_moni[kind] <= now:
                r = self.moni_rec(kind, self.next_moni[kind])
                if len(out) + len(r) > MAXPAY:
                    break
                out, self.next_moni[kind] = out + r, self.next_moni[kind] + iv
        return out

    def tcal_record(self):
        """292 bytes, little-endian as the DOR gives them: u16 length, u16 type, u64 DOR tx, u64 DOR
        rx, 64 x u16 DOR waveform, u64 DOM rx, u64 DOM tx, 64 x u16 DOM waveform."""
        now, flight, turn = time.monotonic(), (3 + self.pair) * 1e-6, 10e-6
        wf = lambda base, amp: [base + pulse(i, 29, amp) + random.randint(-2, 2) for i in range(64)]
        dom_rx = self.clock(now + flight)
        return struct.pack("<HHQQ64HQQ64H", 292, 0, dor_clock(now), dor_clock(now + 2 * flight + turn),
                           *wf(200, 240), dom_rx, dom_rx + int(turn * DOM_HZ), *wf(400, 190))


class Sim:
    def __init__(self, doms):
        self.doms = {(d.card, d.pair, d.ab): d for d in doms}
        self.cards = range(max([1] + [d.card + 1 for d in doms]))
        self.plugged = {(d.card, d.pair) for d in doms}
        self.pwr = {(c, p): False for c in self.cards for p in range(4)}

    def set_power(self, pairs, word):
        if word not in (b"on", b"off"):
            raise FuseOSError(errno.EINVAL)
        for cp in pairs:
            self.pwr[cp] = word == b"on"
            for ab in "AB":
                if (cp + (ab,)) in self.doms:
                    self.doms[cp + (ab,)].power(self.pwr[cp])

    def communicating(self, c, p, ab):
        d = self.doms.get((c, p, ab))
        return d if d and d.state != "off" else None


def serve_tcp(dom, lsock):
    def conn(sock):
        with sock:
            while True:
                try:
                    data = sock.recv(65536)
                    if not data:
                        return
                    with LOCK:
                        replies = dom.feed(data)
                    for delay, msg in replies:
                        time.sleep(delay)
                        sock.sendall(msg)
                        with LOCK:
                            dom.tx_bytes, dom.tx_msgs = dom.tx_bytes + len(msg), dom.tx_msgs + 1
                except OSError:                          # the client went away
                    return
    while True:
        s, _ = lsock.accept()
        threading.Thread(target=conn, args=(s,), daemon=True).start()


class ProcFS(Operations):
    use_ns = True
    FILES = {"fpga": 0o444, "syncgps": 0o444, "is-plugged": 0o444, "pwr": 0o644, "current": 0o444,
             "is-communicating": 0o444, "id": 0o444, "softboot": 0o200, "comstat": 0o444, "tcalib": 0o644,
             "pwrall": 0o200}

    def __init__(self, sim):
        self.sim, self.fhs, self.streams = sim, 0, {}

    def resolve(self, path):
        """(children or None for a file, file name, card, pair, dom) or ENOENT."""
        m = re.fullmatch(r"/domhub(?:/card(\d)(?:/pair(\d)(?:/dom([AB]))?)?)?(?:/([a-z-]+))?", path)
        sim = self.sim
        if path == "/":
            return ["domhub", "dhdev"], None, None, None, None
        if path == "/dhdev":
            return ["dhc%dw%dd%s" % k for k in sim.doms], None, None, None, None
        d = re.fullmatch(r"/dhdev/dhc(\d)w(\d)d([AB])", path)
        if d and (int(d[1]), int(d[2]), d[3]) in sim.doms:
            return None, "stream", int(d[1]), int(d[2]), d[3]
        if not m or (m[1] and int(m[1]) not in sim.cards) or (m[2] and int(m[2]) > 3):
            raise FuseOSError(errno.ENOENT)
        c, p, x, f = (int(m[1]) if m[1] else None), (int(m[2]) if m[2] else None), m[3], m[4]
        kids = (["is-communicating", "id", "softboot", "comstat", "tcalib"] if x else
                ["is-plugged", "pwr", "current", "domA", "domB"] if p is not None else
                ["fpga", "syncgps"] + ["pair%d" % i for i in range(4)] if c is not None else
                ["pwrall"] + ["card%d" % i for i in sim.cards])
        if f is None:
            return kids, None, c, p, x
        if f not in kids:
            raise FuseOSError(errno.ENOENT)
        return None, f, c, p, x

    def getattr(self, path, fh=None):
        kids, f, *_ = self.resolve(path)
        mode = stat.S_IFDIR | 0o555 if kids is not None else stat.S_IFREG | self.FILES.get(f, 0o666)
        now = int(time.time() * 1e9)
        return dict(st_mode=mode, st_nlink=2 if kids is not None else 1, st_size=0,
                    st_atime=now, st_mtime=now, st_ctime=now)

    def readdir(self, path, fh):
        return [".", ".."] + self.resolve(path)[0]

    def open(self, path, flags):
        kids, f, c, p, x = self.resolve(path)
        with LOCK:
            self.fhs += 1
            if f == "stream":
                self.streams[self.fhs] = (self.sim.doms[(c, p, x)], deque())
            return self.fhs

    def release(self, path, fh):
        with LOCK:
            self.streams.pop(fh, None)
        return 0

    def truncate(self, path, length, fh=None):
        return 0

    def text(self, f, c, p, x):
        sim, pair = self.sim, "Card %d Pair %d" % (c, p) if p is not None else ""
        if f == "fpga":
            return "Card %d FPGA: dorsim stand-in, DOR clock %d\n" % (c, dor_clock())
        if f == "is-plugged":
            return "%s is %splugged in.\n" % (pair, "" if (c, p) in sim.plugged else "not ")
        if f == "pwr":
            return "%s power status is %s.\n" % (pair, "on" if sim.pwr[(c, p)] else "off")
        if f == "current":
            return "%s current is %s mA.\n" % (pair, "50.0" if sim.pwr[(c, p)] and (c, p) in sim.plugged else "0.0")
        if f == "is-communicating":
            return "%s DOM %s is %scommunicating\n" % (pair, x, "" if sim.communicating(c, p, x) else "not ")
        d = sim.communicating(c, p, x)
        if not d:
            raise FuseOSError(errno.EIO)
        if f == "id":
            return "%s DOM %s ID is %s\n" % (pair, x, d.domid)
        return ("%s: state %s\nbytes received %d sent %d\nmessages received %d sent %d\n"
                % (d.where(), d.state, d.rx_bytes, d.tx_bytes, d.rx_msgs, d.tx_msgs))

    def read(self, path, size, offset, fh):
        kids, f, c, p, x = self.resolve(path)
        if f == "stream":
            return self.read_stream(fh, size)
        with LOCK:
            if f == "tcalib":
                d = self.sim.communicating(c, p, x)
                if not d:
                    raise FuseOSError(errno.EIO)
                rec, d.tcal = d.tcal or b"", None          # the record "single" asked for, once
                return rec
            if f == "syncgps":
                t = time.time()
                g = time.gmtime(int(t))
                return (b"\x01%03d:%02d:%02d:%02d " % (g.tm_yday, g.tm_hour, g.tm_min, g.tm_sec)
                        + struct.pack(">Q", dor_clock(time.monotonic() - (t % 1))))[offset:offset + size]
            if f in ("pwrall", "softboot"):
                raise FuseOSError(errno.EACCES)
            return self.text(f, c, p, x).encode()[offset:offset + size]

    def read_stream(self, fh, size):
        """One whole reply per read (waiting out its delay); nothing pending gives 0 bytes."""
        with LOCK:
            dom, q = self.streams[fh]
            if not q:
                return b""
            ready, msg = q[0]
        time.sleep(max(0.0, ready - time.monotonic()))
        with LOCK:
            q[0] = (ready, msg[size:])
            if len(msg) <= size:
                q.popleft()
            dom.tx_bytes, dom.tx_msgs = dom.tx_bytes + min(size, len(msg)), dom.tx_msgs + 1
            return msg[:size]

    def write(self, path, data, offset, fh):
        kids, f, c, p, x = self.resolve(path)
        word, sim = data.strip(), self.sim
        with LOCK:
            if f == "stream":
                dom, q = self.streams[fh]
                t = q[-1][0] if q else 0.0
                for delay, msg in dom.feed(data):
                    t = max(t, time.monotonic()) + delay
                    q.append((t, msg))
            elif f == "pwr":
                sim.set_power([(c, p)], word)
            elif f == "pwrall":
                sim.set_power(list(sim.pwr), word)
            elif f in ("softboot", "tcalib"):
                d = sim.communicating(c, p, x)
                if not d or word != (b"reset" if f == "softboot" else b"single"):
                    raise FuseOSError(errno.EIO if not d else errno.EINVAL)
                if f == "softboot":
                    d.boot("iceboot")
                else:
                    d.tcal = d.tcal_record()
            else:
                raise FuseOSError(errno.EACCES)
        return len(data)


def parse_dom(spec):
    m = re.fullmatch(r"([0-7]):([0-3]):([AB]):([0-9a-fA-F]{12})", spec.strip())
    if not m:
        raise argparse.ArgumentTypeError("DOM spec is card:pair:A|B:12-hex-id, not %r" % spec)
    return Dom(int(m[1]), int(m[2]), m[3], m[4].lower())


def main():
    ap = argparse.ArgumentParser(description="Stand-in for the DOR card, its driver and the DOMs.")
    ap.add_argument("--dom", type=parse_dom, action="append", default=[], help="card:pair:A|B:id")
    ap.add_argument("--start", choices=("off", "configboot", "iceboot", "domapp"), default="off",
                    help="power every pair on at start and bring the DOMs to this state")
    ARGS = ap.parse_args()
    sim = Sim(ARGS.dom)
    for (c, p, x), d in sim.doms.items():                # bind first: a second copy stops here
        ls = socket.socket()
        ls.setsockopt(socket.SOL_SOCKET, socket.SO_REUSEADDR, 1)
        ls.bind(("127.0.0.1", BASE_PORT + 8 * c + 2 * p + (0 if x == "A" else 1)))
        ls.listen(8)
        threading.Thread(target=serve_tcp, args=(d, ls), daemon=True).start()
    if ARGS.start != "off":
        sim.set_power(list(sim.pwr), b"on")
        for d in sim.doms.values():
            if ARGS.start != "configboot":
                d.boot(ARGS.start)
    if any(l.split()[1] == MOUNT for l in open("/proc/mounts")):
        subprocess.run(["umount", "-l", MOUNT], check=False)   # a stale mount
    links = []
    try:
        for c, p, x in sim.doms:
            name = "dhc%dw%dd%s" % (c, p, x)
            link = os.path.join(DEVDIR, name)
            if os.path.islink(link):
                os.unlink(link)
            os.symlink(os.path.join(MOUNT, "dhdev", name), link)
            links.append(link)
        print("dorsim: %d card(s), DOMs %s; serving %s" % (len(sim.cards), sorted(sim.doms), MOUNT), flush=True)
        FUSE(ProcFS(sim), MOUNT, foreground=True, direct_io=True, fsname="dorsim")
    finally:
        for link in links:
            if os.path.islink(link):
                os.unlink(link)
        print("dorsim: stopped", flush=True)


if __name__ == "__main__":
    main()
