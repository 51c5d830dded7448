#!/usr/bin/env python3
"""Makes the AAR libraries usable by Maven: their classes go onto the class paths, their
resources, with the app's, through Debian's aapt into R classes and the resources apk that
Robolectric loads.  Run by Maven (exec-maven-plugin, generate-sources) as
  aar.py <basedir> <runtime classpath file> <test classpath file>
"""
import os, re, shutil, subprocess, sys, zipfile

base, runtime_cp, test_cp = sys.argv[1:4]
target = os.path.join(base, 'target')
work = os.path.join(target, 'aar')
gen = os.path.join(target, 'generated-sources', 'aapt')
framework = '/usr/share/android-framework-res/framework-res.apk'
app_res = os.path.join(base, 'src', 'main', 'res')
manifest = os.path.join(base, 'src', 'main', 'AndroidManifest.xml')


def aars(path):
    with open(path) as f:
        return [p for p in f.read().strip().split(os.pathsep) if p.endswith('.aar')]


def unpack_classes(aar, dest):
    """Unzips the AAR's classes.jar and libs/*.jar into dest."""
    with zipfile.ZipFile(aar) as z:
        for name in z.namelist():
            if name == 'classes.jar' or (name.startswith('libs/') and name.endswith('.jar')):
                jar = os.path.join(work, 'jar.tmp')
                with open(jar, 'wb') as out:
                    out.write(z.read(name))
                with zipfile.ZipFile(jar) as j:
                    j.extractall(dest, [n for n in j.namelist() if not n.startswith('META-INF/')])


def framework_ext(android_all, dest):
    """Builds a resource package holding the public framework ids newer than Debian's
    framework-res.apk (API 29) that the libraries name: android:lStar and the
    @android:color/system_* colours, with their ids read from android-all."""
    values = os.path.join(dest, 'res', 'values')
    os.makedirs(values)
    defs, public = [], []
    for cls, kind in (('android.R$attr', 'attr'), ('android.R$color', 'color')):
        out = subprocess.run(['javap', '-constants', '-cp', android_all, cls],
                             capture_output=True, text=True, check=True).stdout
        for name, value in re.findall(r'public static final int (\w+) = (-?\d+);', out):
            if (kind == 'attr' and name == 'lStar') or (kind == 'color' and name.startswith('system_')):
                public.append('<public type="%s" name="%s" id="0x%08x"/>' % (kind, name, int(value)))
                defs.append('<attr name="%s" format="float"/>' % name if kind == 'attr'
                            else '<color name="%s">#ff000000</color>' % name)
    with open(os.path.join(values, 'values.xml'), 'w') as f:
        f.write('<resources>\n%s\n</resources>\n' % '\n'.join(defs))
    with open(os.path.join(values, 'public.xml'), 'w') as f:
        f.write('<resources>\n%s\n</resources>\n' % '\n'.join(public))
    with open(os.path.join(dest, 'AndroidManifest.xml'), 'w') as f:
        f.write('<manifest package="android"/>\n')
    apk = os.path.join(dest, 'android-ext.apk')
    subprocess.run(['aapt', 'package', '-f', '-x', '-M', os.path.join(dest, 'AndroidManifest.xml'),
                    '-S', os.path.join(dest, 'res'), '-F', apk], check=True)
    return apk


def symbols(path):
    """Reads an R.txt: {(type, name): (java type, value)}."""
    table = {}
    with open(path) as f:
        for line in f:
            jtype, rtype, name, value = line.rstrip('\n').split(' ', 3)
            table[(rtype, name)] = (jtype, value)
    return table


def library_r(package, own, app):
    """Writes package.R with the library's names and the app's final values."""
    types = {}
    for (rtype, name), (jtype, value) in own.items():
        jtype, value = app.get((rtype, name), (jtype, value))
        types.setdefault(rtype, []).append('        public static %s %s = %s;' % (jtype, name, value))
    folder = os.path.join(gen, *package.split('.'))
    os.makedirs(folder, exist_ok=True)
    with open(os.path.join(folder, 'R.java'), 'w') as f:
        f.write('package %s;\n\npublic final class R {\n' % package)
        for rtype in sorted(types):
            f.write('    public static final class %s {\n%s\n    }\n' % (rtype, '\n'.join(sorted(types[rtype]))))
        f.write('}\n')


MACRO = re.compile(r'<macro name="([^"]+)">([^<]*)</macro>\s*')


def fix_values(text):
    """Rewrites what the old aapt can't read in a values file."""
    text = re.sub(r'<id name=', '<item type="id" name=', text)
    text = MACRO.sub('', text)
    text = re.sub(r'<attr format="[^"]*" name="(android:[^"]+)"', r'<attr name="\1"', text)
    text = re.sub(r'<dimen name="([^"]+)">\d+%</dimen>', r'<dimen name="\1">16dp</dimen>', text)
    return text


def unpack_res(aar, dest):
    """Unzips the AAR's res/, R.txt and manifest; returns the library's package name."""
    with zipfile.ZipFile(aar) as z:
        names = [n for n in z.namelist() if n.startswith('res/') or n in ('R.txt', 'AndroidManifest.xml')]
        z.extractall(dest, names)
    with open(os.path.join(dest, 'AndroidManifest.xml')) as f:
        return re.search(r'package="([^"]+)"', f.read()).group(1)


def main():
    shutil.rmtree(work, ignore_errors=True)
    os.makedirs(work)
    classes = os.path.join(target, 'classes')
    test_classes = os.path.join(target, 'test-classes')
    for folder in (classes, test_classes):  # classes compiled against other resource ids must go
        shutil.rmtree(folder, ignore_errors=True)
    main_aars = aars(runtime_cp)
    libs = []
    for aar in main_aars:
        unpack_classes(aar, classes)
        dest = os.path.join(work, os.path.basename(aar)[:-4])
        libs.append((unpack_res(aar, dest), dest))
    for aar in aars(test_cp):
        if aar not in main_aars:
            unpack_classes(aar, test_classes)
    # macros are material's: every file that names @macro/x gets x's value
    macros = {}
    for _, dest in libs:
        for root, _, files in os.walk(os.path.join(dest, 'res')):
            for f in files:
                if f.endswith('.xml'):
                    with open(os.path.join(root, f), encoding='utf-8') as fh:
                        macros.update(MACRO.findall(fh.read()))
    for _, dest in libs:
        for root, _, files in os.walk(os.path.join(dest, 'res')):
            for f in files:
                if not f.endswith('.xml'):
                    continue
                path = os.path.join(root, f)
                with open(path, encoding='utf-8') as fh:
                    text = fh.read()
                if os.path.basename(root).startswith('values'):
                    new = fix_values(text)
                else:  # an id named before the view that declares it
                    new = text.replace('"@id/', '"@+id/')
                while '@macro/' in new:
                    new = re.sub(r'@macro/([A-Za-z0-9_]+)', lambda m: macros[m.group(1)], new)
                if new != text:
                    with open(path, 'w', encoding='utf-8') as fh:
                        fh.write(new)
    os.makedirs(gen, exist_ok=True)
    cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '-M', manifest, '-S', app_res]
    for _, dest in libs:
        if os.path.isdir(os.path.join(dest, 'res')):
            cmd += ['-S', os.path.join(dest, 'res')]
    android_all = [p for p in open(test_cp).read().strip().split(os.pathsep) if '/android-all/' in p][0]
    ext = framework_ext(android_all, os.path.join(work, 'android-ext'))
    apk = os.path.join(work, 'resources.ap_')
    cmd += ['-I', framework, '-I', ext, '-J', gen, '--output-text-symbols', work, '-F', apk]
    run = subprocess.run(cmd, stderr=subprocess.PIPE, text=True)
    if run.returncode != 0:  # aapt warns at length about the newer ids: show its errors only
        sys.exit('\n'.join(l for l in run.stderr.splitlines() if 'error' in l.lower()))
    app = symbols(os.path.join(work, 'R.txt'))
    packages = {}
    for package, dest in libs:
        if os.path.exists(os.path.join(dest, 'R.txt')):
            packages.setdefault(package, {}).update(symbols(os.path.join(dest, 'R.txt')))
    for package, own in packages.items():
        library_r(package, own, app)
    config = os.path.join(classes, 'com', 'android', 'tools')
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, 'test_config.properties'), 'w') as f:
        f.write('android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=ee.datafree.connect\n'
                % (manifest, apk))


main()
