#!/usr/bin/env python3
"""Build steps that Android's own build would do, run by Maven (see the poms):

  gen.py aars <aars/target>   unpack each AAR of target/aar-files into target/aars/<name>/ (res with
                              `<id name=..>` rewritten for Debian's aapt) and merge its classes into
                              target/classes, so that the aars module's jar holds them all; the
                              androidx.test ones that Robolectric brings go to target/test-aars
  gen.py app <app/target>     R classes and resources.ap_ by aapt, view-binding classes from the
                              layouts, and Robolectric's test_config.properties
"""
import os, re, sys, zipfile, subprocess, glob, shutil
import xml.etree.ElementTree as ET

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
MAIN = os.path.join(ROOT, 'src', 'main')
MANIFEST = os.path.join(MAIN, 'AndroidManifest.xml')
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
APP_PACKAGE = 'com.hello.miheapp'
OTHER_R_PACKAGES = ['top.drararen.blackboxa', 'com.hello.sandbox']
BINDING_PACKAGE = 'top.drararen.blackboxa.databinding'
ANDROID_NS = '{http://schemas.android.com/apk/res/android}'


def aars(target):
    out = os.path.join(target, 'aars')
    classes = os.path.join(target, 'classes')
    os.makedirs(classes, exist_ok=True)
    for aar in sorted(glob.glob(os.path.join(target, 'aar-files', '*.aar'))):
        name = os.path.basename(aar)[:-4]
        dest = os.path.join(out, name)
        shutil.rmtree(dest, ignore_errors=True)
        with zipfile.ZipFile(aar) as z:
            z.extractall(dest)
        for values in glob.glob(os.path.join(dest, 'res', 'values*', '*.xml')):
            text = open(values, encoding='utf-8').read()
            fixed = re.sub(r'<id name="([^"]+)"\s*(/>|>\s*</id>)', r'<item type="id" name="\1"/>', text)
            if fixed != text:
                open(values, 'w', encoding='utf-8').write(fixed)
        into = os.path.join(target, 'test-aars') if name.startswith('androidx.test') else classes
        for jar in [os.path.join(dest, 'classes.jar')] + glob.glob(os.path.join(dest, 'libs', '*.jar')):
            if not os.path.exists(jar):
                continue
            with zipfile.ZipFile(jar) as z:
                for entry in z.namelist():
                    if entry.endswith('/') or entry.upper().startswith('META-INF/MANIFEST') \
                            or re.match(r'META-INF/.*\.(SF|RSA|DSA)$', entry):
                        continue
                    path = os.path.join(into, entry)
                    if not os.path.exists(path):
                        os.makedirs(os.path.dirname(path), exist_ok=True)
                        with open(path, 'wb') as f:
                            f.write(z.read(entry))


def aar_dirs():
    base = os.path.join(ROOT, 'aars', 'target', 'aars')
    return [os.path.join(base, d) for d in sorted(os.listdir(base)) if not d.startswith('androidx.test')]


def manifest_package(path):
    return ET.parse(path).getroot().get('package')


def app(target):
    gen = os.path.join(target, 'generated-sources', 'r')
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    packages = list(OTHER_R_PACKAGES)
    cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '-M', MANIFEST, '-I', FRAMEWORK,
           '-J', gen, '-F', os.path.join(target, 'resources.ap_')]
    if os.path.isdir(os.path.join(MAIN, 'res')):
        cmd += ['-S', os.path.join(MAIN, 'res')]
    if os.path.isdir(os.path.join(MAIN, 'assets')):
        cmd += ['-A', os.path.join(MAIN, 'assets')]
    for d in aar_dirs():
        if os.path.isdir(os.path.join(d, 'res')):
            cmd += ['-S', os.path.join(d, 'res')]
            packages.append(manifest_package(os.path.join(d, 'AndroidManifest.xml')))
    cmd += ['--extra-packages', ':'.join(p for p in dict.fromkeys(packages) if p != APP_PACKAGE)]
    subprocess.run(cmd, check=True)
    bindings(os.path.join(target, 'generated-sources', 'bindings'))
    config = os.path.join(target, 'test-classes', 'com', 'android', 'tools')
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, 'test_config.properties'), 'w') as f:
        f.write('android_resource_apk=%s\n' % os.path.join(target, 'resources.ap_'))
        f.write('android_merged_manifest=%s\n' % MANIFEST)
        f.write('android_custom_package=%s\n' % APP_PACKAGE)


def camel(name, upper=False):
    parts = [p for p in re.split(r'_+', name) if p]
    text = ''.join(p[:1].upper() + p[1:] for p in parts)
    return text if upper else text[:1].lower() + text[1:]


VIEW_PACKAGES = {'View': 'android.view', 'ViewStub': 'android.view', 'SurfaceView': 'android.view',
                 'TextureView': 'android.view', 'WebView': 'android.webkit'}


def view_class(tag):
    if '.' in tag:
        return tag
    return VIEW_PACKAGES.get(tag, 'android.widget') + '.' + tag


def bindings(out):
    shutil.rmtree(out, ignore_errors=True)
    folder = os.path.join(out, *BINDING_PACKAGE.split('.'))
    os.makedirs(folder)
    for layout in sorted(glob.glob(os.path.join(MAIN, 'res', 'layout', '*.xml'))):
        name = os.path.basename(layout)[:-4]
        root = ET.parse(layout).getroot()
        cls = camel(name, True) + 'Binding'
        fields = []  # (field, type, id, include-binding or None)

        def walk(node):
            ident = node.get(ANDROID_NS + 'id', '')
            if ident.startswith('@+id/') or ident.startswith('@id/'):
                rid = ident.split('/', 1)[1]
                if node.tag == 'include':
                    inc = node.get('layout').split('/', 1)[1]
                    fields.append((camel(rid), camel(inc, True) + 'Binding', rid, True))
                elif node.tag not in ('fragment', 'requestFocus', 'merge'):
                    tag = node.get('class') if node.tag == 'view' else node.tag
                    fields.append((camel(rid), view_class(tag), rid, False))
            for child in node:
                walk(child)
        walk(root)
        merge = root.tag == 'merge'
        root_type = 'android.view.View' if merge else view_class(root.tag)
        lines = ['// Generated by build/gen.py from res/layout/%s.xml; do not edit.' % os.path.basename(layout),
                 'package %s;' % BINDING_PACKAGE, '',
                 'import android.view.LayoutInflater;', 'import android.view.View;',
                 'import android.view.ViewGroup;', 'import com.hello.miheapp.R;', '',
                 'public final class %s implements androidx.viewbinding.ViewBinding {' % cls,
                 '  private final %s rootView;' % root_type]
        lines += ['  public final %s %s;' % (t, f) for f, t, _, _ in fields]
        params = ', '.join(['%s rootView' % root_type] + ['%s %s' % (t, f) for f, t, _, _ in fields])
        lines += ['', '  private %s(%s) {' % (cls, params), '    this.rootView = rootView;']
        lines += ['    this.%s = %s;' % (f, f) for f, _, _, _ in fields]
        lines += ['  }', '', '  @Override', '  public %s getRoot() {' % root_type, '    return rootView;', '  }', '']
        if merge:
            lines += ['  public static %s inflate(LayoutInflater inflater, ViewGroup parent) {' % cls,
                      '    inflater.inflate(R.layout.%s, parent);' % name,
                      '    return bind(parent);', '  }', '']
        else:
            lines += ['  public static %s inflate(LayoutInflater inflater) {' % cls,
                      '    return inflate(inflater, null, false);', '  }', '',
                      '  public static %s inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {' % cls,
                      '    View root = inflater.inflate(R.layout.%s, parent, false);' % name,
                      '    if (attachToParent) {', '      parent.addView(root);', '    }',
                      '    return bind(root);', '  }', '']
        lines += ['  public static %s bind(View rootView) {' % cls]
        for f, t, rid, inc in fields:
            lines.append('    View %sView = rootView.findViewById(R.id.%s);' % (f, rid))
            lines.append('    if (%sView == null) {' % f)
            lines.append('      throw new NullPointerException("Missing required view with ID: %s");' % rid)
            lines.append('    }')
            value = '%s.bind(%sView)' % (t, f) if inc else '(%s) %sView' % (t, f)
            lines.append('    %s %s = %s;' % (t, f, value))
        args = ', '.join(['(%s) rootView' % root_type] + [f for f, _, _, _ in fields])
        lines += ['    return new %s(%s);' % (cls, args), '  }', '}', '']
        with open(os.path.join(folder, cls + '.java'), 'w', encoding='utf-8') as f:
            f.write('\n'.join(lines))


if __name__ == '__main__':
    {'aars': lambda: aars(sys.argv[2]), 'app': lambda: app(sys.argv[2])}[sys.argv[1]]()
