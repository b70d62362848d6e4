#!/usr/bin/env python3
"""makedat.py SRC_DIR ASSETS_DIR OUT_DIR

Copies the ASSETS_DIR tree (if there is one) into OUT_DIR, then turns every
SRC_DIR/*.txt into OUT_DIR/dat/NAME.dat, the layout velnerel.lib.LoadScript
reads: u16 record count N, N+1 u16 absolute offsets (the last is the file
size), then the records. All numbers are little-endian.

Text format (UTF-8; blank lines and lines starting with # are skipped):
  == NAME LAYOUT  starts a table: one record a line, fields as LAYOUT says.
                  LAYOUT lists b (signed 8-bit), s (16-bit), i (32-bit) and
                  z (text, written as MS949 with a 0 byte at the end);
                  "s*5" is five s, and "|" only helps the eye. Numbers are
                  separated by spaces. A z field runs to the next "|", or to
                  the end of the line when it is the last field; "\\n" in
                  it is a line break.
  == NAME ai      starts an AI script (battle), one command a line.
  == NAME scene   starts a world map, skill lab or deck script.
  In a script, a command's fields follow its name (layouts in CMDS below).
  A line may start with "label:", and a number field may be "@label", which
  becomes the record number of that label's line.
"""
import os
import shutil
import struct
import sys

_T = {'text': 'bsbbz', 'image': 'bsbbz', 'rect': 'bsbb', 'delay': 'bs', 'go': 'bs', 'ifsize': 'bsb'}
CMDS = {
    'ai': dict(_T, managet='bsbb', manaset='bsbb', manapop='bsb', cast='bsb', loop='bs', end='',
               exskill='bs', effect='b', lock='b', rand='bs', setgoal='bs', clear='',
               ifhp='bsb', ifmob='bsb', ifzone='bsb', ifmana='bsbb', ifgoal='bsb', ifwave='bs'),
    'scene': dict(_T, fill='bsbb', stage='b', skill='b', slot='', setskill='bs', achieve='b',
                  effect=''),
}


def layout(spec):
    out = []
    for tok in spec.replace('|', ' ').split():
        t, _, n = tok.partition('*')
        out += t * int(n or 1)
    return out


def pack(types, line, labels, where):
    out, rest = b'', line
    for k, t in enumerate(types):
        rest = rest.lstrip()
        if t == 'z':
            if k == len(types) - 1:
                text, rest = rest, ''
            else:
                text, _, rest = rest.partition('|')
            out += text.strip().replace('\\n', '\n').encode('cp949') + b'\0'
            continue
        tok, _, rest = rest.partition(' ')
        tok = tok.strip()
        if tok.startswith('@'):
            if tok[1:] not in labels:
                sys.exit('%s: no label %s' % (where, tok))
            v = labels[tok[1:]]
        else:
            try:
                v = int(tok, 0)
            except ValueError:
                sys.exit('%s: field %d (%s): not a number: %r' % (where, k + 1, t, tok))
        lo, hi, fmt = {'b': (-128, 255, 'B'), 's': (-32768, 65535, 'H'),
                       'i': (-2 ** 31, 2 ** 32 - 1, 'I')}[t]
        if not lo <= v <= hi:
            sys.exit('%s: %d out of range for %s' % (where, v, t))
        out += struct.pack('<' + fmt, v & {'B': 0xff, 'H': 0xffff, 'I': 0xffffffff}[fmt])
    if rest.strip():
        sys.exit('%s: extra fields: %s' % (where, rest.strip()))
    return out


def build(name, kind, lines):
    labels, body = {}, []
    for where, line in lines:
        head = line.split(None, 1)[0]
        if head.endswith(':') and kind in CMDS:
            labels[head[:-1]] = len(body)
            line = line.split(None, 1)[1]
        body.append((where, line))
    recs = []
    for where, line in body:
        if kind in CMDS:
            cmd, _, args = line.partition(' ')
            if cmd not in CMDS[kind]:
                sys.exit('%s: unknown command %s' % (where, cmd))
            recs.append(cmd.encode('ascii') + b'\0' + pack(CMDS[kind][cmd], args, labels, where))
        else:
            recs.append(pack(layout(kind), line, labels, where))
    pos = [(len(recs) + 2) * 2]
    for r in recs:
        pos.append(pos[-1] + len(r))
    if pos[-1] > 0xffff:
        sys.exit('%s: over 64 KiB' % name)
    return struct.pack('<%dH' % (len(pos) + 1), len(recs), *pos) + b''.join(recs)


def main(src, assets, out):
    if os.path.isdir(assets):
        shutil.copytree(assets, out, dirs_exist_ok=True)
    os.makedirs(os.path.join(out, 'dat'), exist_ok=True)
    files = {}
    for fn in sorted(os.listdir(src)):
        if not fn.endswith('.txt'):
            continue
        cur = None
        with open(os.path.join(src, fn), encoding='utf-8') as f:
            for n, line in enumerate(f, 1):
                line = line.rstrip('\r\n').replace('\t', ' ')
                if not line.strip() or line.lstrip().startswith('#'):
                    continue
                if line.startswith('=='):
                    name, kind = line[2:].split(None, 1)
                    if name in files:
                        sys.exit('%s:%d: %s given twice' % (fn, n, name))
                    cur = files[name] = (kind.strip(), [])
                elif cur is None:
                    sys.exit('%s:%d: record before any == header' % (fn, n))
                else:
                    cur[1].append(('%s:%d' % (fn, n), line))
    for name, (kind, lines) in files.items():
        with open(os.path.join(out, 'dat', name + '.dat'), 'wb') as f:
            f.write(build(name, kind, lines))


if __name__ == '__main__':
    if len(sys.argv) != 4:
        sys.exit(__doc__)
    main(*sys.argv[1:])
