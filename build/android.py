#!/usr/bin/env python3
"""The build's Android steps, which Maven has no plug-in for here.

  android.py unpack TARGET
      (deps module) each AAR in TARGET/aar-files: its res/ and manifest into TARGET/aar/NAME/,
      its classes.jar and libs/*.jar merged into TARGET/aars.jar.
  android.py resources APPDIR DEPS_TARGET TARGET
      (app module) empties TARGET/classes, then Debian's aapt links APPDIR/src/main/res and the
      AARs' res/ against framework-res.apk: R.java for the app, for each library and for each
      package of the project's sources (src/main, src/pending, stubs) that names R, into
      TARGET/generated-sources/r; the compiled resources into TARGET/resources.ap_; and
      com/android/tools/test_config.properties, which tells Robolectric where they are, into
      TARGET/classes.
"""
import io, os, re, shutil, subprocess, sys, zipfile

FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
R_USE = re.compile(r'(?<![\w.])R\.(?:layout|id|string|drawable|color|dimen|style|attr|styleable|array|menu|'
                   r'raw|xml|anim|animator|integer|bool|font|mipmap|plurals|interpolator|transition)\b')
R_IMPORT = re.compile(r'^import\s+([\w.]+)\.R\s*;?\s*$', re.M)
PACKAGE = re.compile(r'^package\s+([\w.]+)', re.M)


def unpack(target):
    aars = os.path.join(target, 'aar-files')
    out = os.path.join(target, 'aar')
    shutil.rmtree(out, ignore_errors=True)
    seen = set()
    jar = zipfile.ZipFile(os.path.join(target, 'aars.jar.tmp'), 'w', zipfile.ZIP_DEFLATED)
    for name in sorted(os.listdir(aars)):
        if not name.endswith('.aar'):
            continue
        here = os.path.join(out, name[:-4])
        with zipfile.ZipFile(os.path.join(aars, name)) as aar:
            # the old support library's resources are AndroidX's again, in formats that clash: its classes only
            old_support = b'package="android.support.' in aar.read('AndroidManifest.xml')
            for entry in aar.namelist():
                if entry == 'AndroidManifest.xml' or (entry.startswith('res/') and not entry.endswith('/') and not old_support):
                    data = aar.read(entry)
                    if entry.startswith('res/values'):
                        # aapt2's <id name=".."/> is <item type="id" name=".."/> to Debian's aapt
                        data = re.sub(rb'<id name="([^"]+)"\s*/>', rb'<item type="id" name="\1"/>', data)
                        # and a format given to a framework attribute defines it again
                        data = re.sub(rb'<attr format="[^"]*" name="(android:[^"]+)"', rb'<attr name="\1"', data)
                    elif entry.endswith('.xml'):
                        # aapt2 takes an id named before the view that makes it; Debian's aapt wants @+id
                        data = data.replace(b'="@id/', b'="@+id/')
                    os.makedirs(os.path.dirname(os.path.join(here, entry)), exist_ok=True)
                    with open(os.path.join(here, entry), 'wb') as f:
                        f.write(data)
                elif entry == 'classes.jar' or (entry.startswith('libs/') and entry.endswith('.jar')):
                    with zipfile.ZipFile(io.BytesIO(aar.read(entry))) as inner:
                        for e in inner.infolist():
                            if e.is_dir() or e.filename in seen or re.match(r'META-INF/.*\.(SF|RSA|DSA)$', e.filename):
                                continue
                            seen.add(e.filename)
                            jar.writestr(e, inner.read(e))
    jar.close()
    os.replace(os.path.join(target, 'aars.jar.tmp'), os.path.join(target, 'aars.jar'))


def r_packages(src):
    """The packages whose R the project's sources name."""
    found = set()
    for root, _, files in os.walk(src):
        for f in files:
            if not f.endswith(('.kt', '.java')):
                continue
            text = open(os.path.join(root, f), encoding='utf-8', errors='replace').read()
            imports = R_IMPORT.findall(text)
            found.update(imports)
            if not imports and R_USE.search(text):
                m = PACKAGE.search(text)
                if m:
                    found.add(m.group(1))
    return found


def resources(appdir, deps_target, target):
    manifest = os.path.join(appdir, 'src/main/AndroidManifest.xml')
    app_package = re.search(r'package="([\w.]+)"', open(manifest).read()).group(1)
    res = [os.path.join(appdir, 'src/main/res')]
    packages = set()
    aar_root = os.path.join(deps_target, 'aar')
    for name in sorted(os.listdir(aar_root)):
        lib = os.path.join(aar_root, name)
        if os.path.isdir(os.path.join(lib, 'res')):
            res.append(os.path.join(lib, 'res'))
        m = os.path.join(lib, 'AndroidManifest.xml')
        if os.path.isfile(m):
            packages.add(re.search(r'package="([\w.]+)"', open(m).read()).group(1))
    # the sources still in src/pending too, so that the 'pending' profile sees their R
    for src in ('src/main/java', 'src/pending/java', 'stubs/java'):
        packages |= r_packages(os.path.join(appdir, src))
    packages.discard(app_package)
    packages.discard('android')
    # classes of sources that have since moved away must not stand in for them
    shutil.rmtree(os.path.join(target, 'classes'), ignore_errors=True)
    gen = os.path.join(target, 'generated-sources/r')
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    apk = os.path.join(target, 'resources.ap_')
    cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors',
           '-M', manifest, '-I', FRAMEWORK, '-J', gen, '-F', apk,
           '--extra-packages', ':'.join(sorted(packages))]
    for d in res:
        cmd += ['-S', d]
    assets = os.path.join(appdir, 'src/main/assets')
    if os.path.isdir(assets):
        cmd += ['-A', assets]
    if subprocess.run(cmd).returncode:
        sys.exit('aapt failed')
    config = os.path.join(target, 'classes/com/android/tools')
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, 'test_config.properties'), 'w') as f:
        f.write(f'android_merged_manifest={os.path.abspath(manifest)}\n')
        f.write(f'android_merged_resources={os.path.abspath(res[0])}\n')
        f.write(f'android_merged_assets={os.path.abspath(assets)}\n')
        f.write(f'android_resource_apk={os.path.abspath(apk)}\n')
        f.write(f'android_custom_package={app_package}\n')


if __name__ == '__main__':
    if sys.argv[1] == 'unpack':
        unpack(sys.argv[2])
    else:
        resources(*sys.argv[2:5])
