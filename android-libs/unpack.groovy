// Resolves the Android libraries with Maven's own resolver, fetches each by its POM's packaging (aar or jar),
// merges their classes into target/classes (test-only ones into target/test-classes), then runs Debian's aapt
// over the app's and the libraries' resources. Bound by gmavenplus: project, session, log.
import java.util.zip.ZipFile
import groovy.xml.XmlSlurper
import org.eclipse.aether.RepositorySystem
import org.eclipse.aether.artifact.DefaultArtifact
import org.eclipse.aether.collection.CollectRequest
import org.eclipse.aether.graph.Dependency
import org.eclipse.aether.resolution.ArtifactRequest

def system = session.container.lookup(RepositorySystem)
def repoSession = session.repositorySession
def repos = project.remoteProjectRepositories
def target = new File(project.build.directory)
def appDir = project.basedir.parentFile
// Google's POMs name their AARs with type aar as well as jar: manage both.
def managed = project.dependencyManagement.dependencies.collectMany { d ->
    ['jar', 'aar'].collect { new Dependency(new DefaultArtifact(d.groupId, d.artifactId, it, d.version), 'compile') }
}
def versionOf = { String ga -> project.dependencyManagement.dependencies.find { "${it.groupId}:${it.artifactId}" == ga }?.version }
// kotlin-stdlib and junit stay ordinary Maven dependencies of the app.
def leftToMaven = { a -> (a.groupId == 'org.jetbrains.kotlin' && a.artifactId.startsWith('kotlin-stdlib')) ||
        a.groupId == 'junit' || a.groupId == 'org.hamcrest' || a.groupId == 'org.jetbrains' && a.artifactId == 'annotations' }

def closure = { String roots ->
    def request = new CollectRequest()
    roots.split(',')*.trim().findAll { it }.each { coord ->
        def parts = coord.split(':')
        def version = parts.length > 2 ? parts[2] : versionOf("${parts[0]}:${parts[1]}")
        request.addDependency(new Dependency(new DefaultArtifact(parts[0], parts[1], 'jar', version), 'compile'))
    }
    request.managedDependencies = managed
    request.repositories = repos
    def nodes = []
    def walk
    walk = { node -> nodes << node; node.children.each { walk(it) } }
    walk(system.collectDependencies(repoSession, request).root)
    nodes.findAll { it.artifact != null && !leftToMaven(it.artifact) }
            .collect { "${it.artifact.groupId}:${it.artifact.artifactId}:${it.artifact.version}".toString() }.unique()
}
def resolve = { String gav, String ext ->
    def p = gav.split(':')
    system.resolveArtifact(repoSession, new ArtifactRequest(new DefaultArtifact(p[0], p[1], ext, p[2]), repos, null)).artifact.file
}

def classes = new File(target, 'classes'), testClasses = new File(target, 'test-classes')
def resRoot = new File(target, 'aar-res'), assets = new File(target, 'aar-assets')
[classes, testClasses, resRoot, assets].each { it.mkdirs() }
def services = [:].withDefault { [] }
def packages = [] as LinkedHashSet
def resDirs = []

def mergeJar = { ZipFile zip, File into, String name ->
    zip.entries().findAll { !it.directory }.each { e ->
        def path = e.name
        if (path ==~ /(?i)META-INF\/(MANIFEST\.MF|.*\.(SF|RSA|DSA))/ || path.endsWith('module-info.class')) return
        if (path.startsWith('META-INF/services/')) { services[[into, path]] << zip.getInputStream(e).text; return }
        if (path.endsWith('.kotlin_module')) path = "META-INF/${name}.kotlin_module"
        def out = new File(into, path)
        out.parentFile.mkdirs()
        out.withOutputStream { it << zip.getInputStream(e) }
    }
}
def unpack = { String gav, File into ->
    def packaging = (new XmlSlurper().parse(resolve(gav, 'pom')).packaging.text() ?: 'jar')
    if (packaging == 'pom') return
    def name = gav.split(':')[0..1].join('_')
    if (packaging != 'aar') { mergeJar(new ZipFile(resolve(gav, 'jar')), into, name); return }
    def aar = new ZipFile(resolve(gav, 'aar'))
    aar.entries().findAll { !it.directory }.each { e ->
        if (e.name == 'classes.jar' || (e.name.startsWith('libs/') && e.name.endsWith('.jar'))) {
            def tmp = File.createTempFile('aar', '.jar'); tmp.withOutputStream { it << aar.getInputStream(e) }
            mergeJar(new ZipFile(tmp), into, name + (e.name == 'classes.jar' ? '' : '_' + e.name.replaceAll(/\W/, '_')))
            tmp.delete()
        } else if (e.name == 'AndroidManifest.xml') {
            packages << new XmlSlurper().parseText(aar.getInputStream(e).text).@package.text()
        } else if (e.name.startsWith('res/') || e.name.startsWith('assets/')) {
            def out = e.name.startsWith('res/') ? new File(resRoot, name + '/' + e.name) : new File(assets, e.name - 'assets/')
            out.parentFile.mkdirs()
            def bytes = aar.getInputStream(e).bytes
            if (e.name.endsWith('.xml')) {
                // aapt v1 rejects the short id form and the API-29 framework lacks android:lStar.
                bytes = new String(bytes, 'UTF-8').replaceAll(/<id\s+name="([^"]+)"\s*\/>/, '<item type="id" name="$1"/>')
                        .replaceAll(/\s+android:lStar="[^"]*"/, '').replaceAll(/\s*<attr name="android:lStar"\s*\/>/, '')
                        .getBytes('UTF-8')
            }
            out.bytes = bytes
            if (e.name.startsWith('res/') && !resDirs.contains(new File(resRoot, name + '/res'))) resDirs << new File(resRoot, name + '/res')
        }
    }
}

// Unpacked once per target/: later builds read the packages and res folders from the marker and rerun aapt only.
def marker = new File(target, 'unpacked.txt')
if (marker.exists()) {
    def (pk, rd) = marker.text.split('\n---\n') as List
    packages.addAll(pk.readLines().findAll { it })
    resDirs.addAll(rd.readLines().findAll { it }.collect { new File(it) })
} else {
    def main = closure(project.properties['android.libs'])
    def tests = closure(project.properties['android.test.libs']) - main
    main.each { unpack(it, classes) }
    tests.each { unpack(it, testClasses) }
    services.each { key, texts ->
        def out = new File(key[0], key[1]); out.parentFile.mkdirs(); out.text = texts.join('\n')
    }
    log.info("Merged ${main.size()} libraries and ${tests.size()} test libraries")
    marker.text = packages.join('\n') + '\n---\n' + resDirs.join('\n')
}

def gen = new File(target, 'generated-sources/r'); gen.mkdirs()
packages.remove('com.galtenor')
def apk = new File(target, 'resources.ap_')
def manifest = new File(appDir, 'src/main/AndroidManifest.xml')
def cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors', '-M', manifest.path,
           '-I', '/usr/share/android-framework-res/framework-res.apk', '-S', new File(appDir, 'src/main/res').path]
resDirs.each { cmd += ['-S', it.path] }
cmd += ['-A', assets.path, '--extra-packages', packages.join(':'), '-J', gen.path, '-F', apk.path]
def proc = cmd.execute()
def err = new StringBuffer(); proc.consumeProcessErrorStream(err); proc.inputStream.text
if (proc.waitFor() != 0) throw new IllegalStateException("aapt failed:\n" + err)
def config = new File(testClasses, 'com/android/tools/test_config.properties'); config.parentFile.mkdirs()
config.text = "android_merged_manifest=${manifest.absolutePath}\nandroid_resource_apk=${apk.absolutePath}\n" +
        "android_custom_package=com.galtenor\n"
