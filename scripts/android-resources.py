#!/usr/bin/env python3
"""The Android steps of the Maven build, for a plain JVM with Robolectric as the host.

Usage: android-resources.py <project dir> <output dir>
- unpacks the classes of every AAR in <output dir>/aars into <output dir>/aar-classes;
- rewrites the libraries' resources into a form that Debian's aapt (v1) reads;
- runs aapt over the app's and the libraries' resources: R.java for the app, an R for each library
  package (its types extend the app's, so they share the ids) and the resource apk;
- writes com/android/tools/test_config.properties, which tells Robolectric where they are.
"""
import glob
import os
import re
import shutil
import subprocess
import sys
import zipfile

FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
APP_PACKAGE = 'lk.appslanka.dth'


def unpack_classes(aar, classes_dir):
    with zipfile.ZipFile(aar) as z:
        for name in z.namelist():
            if name == 'classes.jar' or (name.startswith('libs/') and name.endswith('.jar')):
                jar_path = os.path.join(classes_dir, '.jar')
                with open(jar_path, 'wb') as f:
                    f.write(z.read(name))
                with zipfile.ZipFile(jar_path) as jar:
                    for entry in jar.namelist():
                        if entry.endswith('.class'):
                            jar.extract(entry, classes_dir)
                os.remove(jar_path)


def library_package(aar):
    with zipfile.ZipFile(aar) as z:
        manifest = z.read('AndroidManifest.xml').decode('utf-8')
    return re.search(r'package="([^"]+)"', manifest).group(1)


def rewrite_values(text, macros):
    text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
    text = re.sub(r'<id name="([^"]+)">\s*</id>', r'<item type="id" name="\1"/>', text)
    text = re.sub(r'<attr format="[^"]*" name="(android:[^"]+)"', r'<attr name="\1"', text)
    text = re.sub(r'<attr name="(android:[^"]+)" format="[^"]*"', r'<attr name="\1"', text)
    text = re.sub(r'<dimen name="([^"]+)">([0-9.]+%)</dimen>',
                  r'<item name="\1" type="dimen" format="fraction">\2</item>', text)
    for name, value in re.findall(r'<macro name="([^"]+)">([^<]*)</macro>', text):
        macros[name] = value
    return re.sub(r'\s*<macro name="[^"]+">[^<]*</macro>', '', text)


def copy_library_res(aar, res_dir):
    """Extracts res/ of one AAR, leaving out what API 29's framework can't resolve."""
    macros, files = {}, {}
    with zipfile.ZipFile(aar) as z:
        for name in z.namelist():
            if not name.startswith('res/') or name.endswith('/'):
                continue
            folder = name.split('/')[1]
            version = re.search(r'-v(\d+)', folder)
            if version and int(version.group(1)) >= 30:
                continue
            files[name] = z.read(name)
    for name, data in files.items():
        if name.endswith('.xml'):
            text = data.decode('utf-8')
            if name.split('/')[1].startswith('values'):
                text = rewrite_values(text, macros)
            files[name] = text
    for name, data in files.items():
        if isinstance(data, str):
            for macro, value in macros.items():
                data = data.replace('@macro/' + macro + '"', value + '"')
                data = data.replace('>@macro/' + macro + '<', '>' + value + '<')
            if not name.split('/')[1].startswith('values'):
                data = re.sub(r'"@id/', '"@+id/', data)
            if '<declare-styleable name="ColorStateListItem">' in data:
                data = data.replace('<attr name="android:lStar"/>', '<attr format="float" name="android_lStar"/>')
            data = re.sub(r'\s(android:lStar|app:lStar)="[^"]*"', '', data)
            data = data.encode('utf-8')
        path = os.path.join(res_dir, name[len('res/'):])
        os.makedirs(os.path.dirname(path), exist_ok=True)
        with open(path, 'wb') as f:
            f.write(data)


def main():
    project, out = sys.argv[1], sys.argv[2]
    classes_dir = os.path.join(out, 'aar-classes')
    libres = os.path.join(out, 'libres')
    gen = os.path.join(out, 'r')
    for d in (classes_dir, libres, gen):
        shutil.rmtree(d, ignore_errors=True)
        os.makedirs(d)

    packages, res_args = set(), []
    for aar in sorted(glob.glob(os.path.join(out, 'aars', '*.aar'))):
        unpack_classes(aar, classes_dir)
        packages.add(library_package(aar))
        res_dir = os.path.join(libres, os.path.basename(aar)[:-4])
        copy_library_res(aar, res_dir)
        if os.path.isdir(res_dir):
            res_args += ['-S', res_dir]

    manifest = os.path.join(project, 'src', 'main', 'AndroidManifest.xml')
    apk = os.path.join(out, 'resources.apk')
    subprocess.run(['aapt', 'package', '-f', '-m', '--auto-add-overlay', '-M', manifest, '-I', FRAMEWORK,
                    '-S', os.path.join(project, 'src', 'main', 'res')] + res_args + ['-J', gen, '-F', apk],
                   check=True)

    # The app's R types are made non-final, so that each library's R types can extend them.
    r_path = os.path.join(gen, *APP_PACKAGE.split('.'), 'R.java')
    with open(r_path) as f:
        r_java = f.read().replace('public static final class', 'public static class')
    with open(r_path, 'w') as f:
        f.write(r_java)
    types = re.findall(r'public static class (\w+) \{', r_java)
    for package in packages - {APP_PACKAGE}:
        body = ''.join('    public static class %s extends %s.R.%s {}\n' % (t, APP_PACKAGE, t) for t in types)
        path = os.path.join(gen, *package.split('.'), 'R.java')
        os.makedirs(os.path.dirname(path), exist_ok=True)
        with open(path, 'w') as f:
            f.write('package %s;\n\npublic final class R {\n%s}\n' % (package, body))

    config = os.path.join(out, 'config', 'com', 'android', 'tools')
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, 'test_config.properties'), 'w') as f:
        f.write('android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=%s\n'
                % (manifest, apk, APP_PACKAGE))


if __name__ == '__main__':
    main()
