// Build step (generate-sources): Maven puts no AAR on a class path, so each AAR is unpacked under
// target/aar, its classes.jar stands as the artifact's file, and Debian's aapt makes R and the
// resource package from the app's manifest and resources with each AAR's resources.
import org.apache.maven.artifact.handler.DefaultArtifactHandler

def target = new File(project.build.directory)
def aarRoot = new File(target, 'aar')
def gen = new File(project.properties['aapt.gen'])
def base = project.basedir
def resDirs = []
def packages = ['com.zenbevo.android.lib.photo', 'app.certification.photo', 'app.billing.upgrade']

def handler = new DefaultArtifactHandler('aar')
handler.extension = 'aar'
handler.language = 'java'
handler.addedToClasspath = true

project.artifacts.findAll { it.type == 'aar' }.each { a ->
    def dir = new File(aarRoot, "${a.groupId}-${a.artifactId}-${a.version}")
    if (a.file.name.endsWith('.aar') && (!dir.exists() || dir.lastModified() < a.file.lastModified())) {
        dir.mkdirs()
        def zip = new java.util.zip.ZipFile(a.file)
        zip.entries().each { e ->
            def out = new File(dir, e.name)
            if (e.isDirectory()) { out.mkdirs(); return }
            out.parentFile.mkdirs()
            out.withOutputStream { it << zip.getInputStream(e) }
        }
        zip.close()
    }
    def jar = new File(dir, 'classes.jar')
    if (!jar.exists()) {
        // An AAR without classes: an empty jar keeps the class path valid.
        new java.util.zip.ZipOutputStream(new FileOutputStream(jar)).close()
    }
    a.file = jar
    a.artifactHandler = handler
    if (a.scope != 'test') {
        def res = new File(dir, 'res')
        if (res.isDirectory() && res.list().length > 0) {
            resDirs << res
            def manifest = new File(dir, 'AndroidManifest.xml')
            def pkg = (manifest.text =~ /package="([^"]+)"/)[0][1]
            if (pkg && !packages.contains(pkg)) packages << pkg
        }
    }
}

gen.mkdirs()
def apk = new File(target, 'resources.ap_')
def cmd = ['aapt', 'package', '-f', '-m', '-J', gen.path,
           '-M', new File(base, 'src/main/AndroidManifest.xml').path,
           '-S', new File(base, 'src/main/res').path]
resDirs.each { cmd += ['-S', it.path] }
cmd += ['--auto-add-overlay', '--extra-packages', packages.join(':'),
        '-I', '/usr/share/android-framework-res/framework-res.apk', '-F', apk.path]
def proc = cmd.execute()
def out = new StringBuilder(), err = new StringBuilder()
proc.waitForProcessOutput(out, err)
if (proc.exitValue() != 0) {
    throw new RuntimeException("aapt failed:\n${out}\n${err}")
}

def testClasses = new File(project.build.testOutputDirectory, 'com/android/tools')
testClasses.mkdirs()
new File(testClasses, 'test_config.properties').text = """\
android_merged_manifest=${new File(base, 'src/main/AndroidManifest.xml').path}
android_resource_apk=${apk.path}
android_custom_package=com.zenbevo.android.apps.divelogbook
"""
