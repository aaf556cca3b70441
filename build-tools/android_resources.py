#!/usr/bin/env python3
"""Build step run by Maven (generate-sources): puts the AARs' classes on the class path,
packages the app's and the AARs' resources with Debian's aapt, and tells Robolectric where they are.

Usage: android_resources.py <project dir>
"""
import glob, os, re, shutil, struct, sys, zipfile

root = os.path.abspath(sys.argv[1])
target = os.path.join(root, "target")
classes = os.path.join(target, "classes")
test_classes = os.path.join(target, "test-classes")
unpacked = os.path.join(target, "aar-unpacked")
manifest = os.path.join(root, "src", "main", "AndroidManifest.xml")
framework = "/usr/share/android-framework-res/framework-res.apk"
ap = os.path.join(target, "app.ap_")
gen = os.path.join(target, "generated-sources", "r")


def unpack_aar(aar, into):
    name = os.path.basename(aar)[:-4]
    out = os.path.join(unpacked, name)
    shutil.rmtree(out, ignore_errors=True)
    with zipfile.ZipFile(aar) as z:
        z.extractall(out)
    jar = os.path.join(out, "classes.jar")
    if os.path.exists(jar):
        with zipfile.ZipFile(jar) as z:
            for entry in z.namelist():
                if not entry.startswith("META-INF/") and not entry.endswith("/"):
                    z.extract(entry, into)
    res = os.path.join(out, "res")
    if not os.path.isdir(res) or not os.listdir(res):
        return None
    # Debian's aapt rejects <id name="x"/> in values files.
    for values in glob.glob(os.path.join(res, "values*", "*.xml")):
        text = open(values, encoding="utf-8").read()
        fixed = re.sub(r"<id name=", '<item type="id" name=', text)
        if fixed != text:
            open(values, "w", encoding="utf-8").write(fixed)
    package = re.search(r'package="([^"]+)"', open(os.path.join(out, "AndroidManifest.xml"), encoding="utf-8").read()).group(1)
    return res, package


def swap_id(value):
    """0x7f01xxxx <-> 0x7f02xxxx; other values unchanged."""
    if value >> 24 == 0x7f and (value >> 16) & 0xff in (1, 2):
        return (value & 0xff00ffff) | ((3 - ((value >> 16) & 0xff)) << 16)
    return value


def swap_value(data, pos):
    """A Res_value at pos: swap its data when it refers to a resource or an attribute."""
    if data[pos + 3] in (1, 2, 7, 8):
        struct.pack_into("<I", data, pos + 4, swap_id(struct.unpack_from("<I", data, pos + 4)[0]))


def swap_types_in_arsc(arsc):
    """aapt1 insists that type 0x01 is attr, but the committed R gives anim 0x7f01 (and attr
    0x7f04, which the app leaves unused). The anims are built as type 0x02 and the types 1 and 2
    are swapped here, with every reference to them."""
    data = bytearray(arsc)
    pos = struct.unpack_from("<H", data, 2)[0]
    pos += struct.unpack_from("<I", data, pos + 4)[0]  # the global string pool
    while pos < len(data):
        ctype, chead, csize = struct.unpack_from("<HHI", data, pos)
        if ctype == 0x0200:
            pool = pos + struct.unpack_from("<I", data, pos + 268)[0]
            offsets = pool + struct.unpack_from("<H", data, pool + 2)[0]
            a, b = struct.unpack_from("<II", data, offsets)
            struct.pack_into("<II", data, offsets, b, a)
            sub, end = pos + chead, pos + csize
            while sub < end:
                stype, shead, ssize = struct.unpack_from("<HHI", data, sub)
                if stype in (0x0201, 0x0202) and data[sub + 8] in (1, 2):
                    data[sub + 8] = 3 - data[sub + 8]
                if stype == 0x0201:
                    count, entries = struct.unpack_from("<II", data, sub + 12)
                    for i in range(count):
                        offset = struct.unpack_from("<I", data, sub + shead + 4 * i)[0]
                        if offset == 0xffffffff:
                            continue
                        entry = sub + entries + offset
                        size, flags = struct.unpack_from("<HH", data, entry)
                        if flags & 1:
                            parent, n = struct.unpack_from("<II", data, entry + 8)
                            struct.pack_into("<I", data, entry + 8, swap_id(parent))
                            for m in range(n):
                                item = entry + size + 12 * m
                                struct.pack_into("<I", data, item, swap_id(struct.unpack_from("<I", data, item)[0]))
                                swap_value(data, item + 4)
                        else:
                            swap_value(data, entry + size)
                sub += ssize
        pos += csize
    return bytes(data)


def swap_types_in_xml(xml):
    data = bytearray(xml)
    pos = struct.unpack_from("<H", data, 2)[0]
    while pos < len(data):
        ctype, chead, csize = struct.unpack_from("<HHI", data, pos)
        if ctype == 0x0180:
            for word in range(pos + chead, pos + csize, 4):
                struct.pack_into("<I", data, word, swap_id(struct.unpack_from("<I", data, word)[0]))
        elif ctype == 0x0102:
            ext = pos + chead
            start, size, count = struct.unpack_from("<HHH", data, ext + 8)
            for a in range(count):
                swap_value(data, ext + start + size * a + 12)
        pos += csize
    return bytes(data)


def main():
    res_dirs, packages = [], []
    for aar in sorted(glob.glob(os.path.join(target, "aar", "*.aar"))):
        found = unpack_aar(aar, classes)
        if found:
            res_dirs.append(found[0])
            packages.append(found[1])
    main_aars = {os.path.basename(a) for a in glob.glob(os.path.join(target, "aar", "*.aar"))}
    for aar in sorted(glob.glob(os.path.join(target, "aar-test", "*.aar"))):
        if os.path.basename(aar) not in main_aars:
            unpack_aar(aar, test_classes)

    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--non-constant-id",
           "-M", manifest, "-S", os.path.join(root, "src", "main", "res")]
    for res in res_dirs:
        cmd += ["-S", res]
    assets = os.path.join(root, "src", "main", "assets")
    if os.path.isdir(assets):
        cmd += ["-A", assets]
    cmd += ["-I", framework, "-J", gen, "--extra-packages", ":".join(sorted(set(packages))), "-F", ap]
    if os.spawnvp(os.P_WAIT, "aapt", cmd) != 0:
        sys.exit("aapt failed")
    # The committed R.java files are the ones compiled; the libraries' R classes follow the swap
    # of types 1 and 2 below.
    for committed in ("com/rendadex/clikmobile/R.java", "com/zalvodex/R.java"):
        generated = os.path.join(gen, committed)
        if os.path.exists(generated):
            os.remove(generated)
    for library_r in glob.glob(os.path.join(gen, "**", "R.java"), recursive=True):
        text = open(library_r, encoding="utf-8").read()
        text = re.sub(r"0x7f0([12])", lambda m: "0x7f0" + str(3 - int(m.group(1))), text)
        open(library_r, "w", encoding="utf-8").write(text)

    with zipfile.ZipFile(ap) as z:
        entries = [(info, z.read(info.filename)) for info in z.infolist()]
    with zipfile.ZipFile(ap, "w") as z:
        for info, body in entries:
            if info.filename == "resources.arsc":
                body = swap_types_in_arsc(body)
            elif info.filename.endswith(".xml") and body[:2] == b"\x03\x00":
                body = swap_types_in_xml(body)
            z.writestr(info, body)

    config = os.path.join(test_classes, "com", "android", "tools")
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, "test_config.properties"), "w") as f:
        f.write("android_merged_manifest=%s\nandroid_resource_apk=%s\n" % (manifest, ap))


main()
