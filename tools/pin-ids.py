#!/usr/bin/env python3
# Writes src/main/res/values/public.xml: every resource that src/main/res defines, pinned to the
# id that the hand-kept R.java (the game's or com.ixtafen.policy's) gives it. Run it after adding a resource: python3 tools/pin-ids.py
import os, re, glob
ids, cls = {}, None
for R in ('com/zaldelia/ixtafen/draw/puzzle/R.java', 'com/ixtafen/policy/R.java'):
    for line in open('src/main/java/' + R):
        m = re.match(r'\s*public static final class (\w+)', line)
        if m: cls = m.group(1); continue
        m = re.match(r'\s*public static int (\w+) = (-?\d+);', line)
        if m and cls != 'styleable': ids[(cls, m.group(1))] = int(m.group(2))
have = set()
for f in glob.glob('src/main/res/*/*'):
    d = os.path.basename(os.path.dirname(f)).split('-')[0]
    name = os.path.splitext(os.path.basename(f))[0].split('.')[0]
    if d == 'values':
        if f.endswith('public.xml'): continue
        for t, n in re.findall(r'<(\w+)[^>]*\bname="([^"]+)"', open(f).read()):
            if t in ('declare-styleable', 'resources'): continue
            t = {'item': None, 'string-array': 'array', 'integer-array': 'array'}.get(t, t)
            if t is None:
                m = re.search(r'<item[^>]*name="%s"[^>]*type="(\w+)"' % re.escape(n), open(f).read())
                t = m.group(1) if m else None
            if t: have.add((t, n))
    else:
        have.add((d, name))
out = ['<?xml version="1.0" encoding="utf-8"?>', '<!-- made by tools/pin-ids.py from R.java -->', '<resources>']
for (t, n) in sorted(have):
    if (t, n.replace('.', '_')) in ids:
        out.append('    <public type="%s" name="%s" id="0x%08x" />' % (t, n, ids[(t, n.replace('.', '_'))] & 0xffffffff))
out.append('</resources>')
open('src/main/res/values/public.xml', 'w').write('\n'.join(out) + '\n')
