// Puts every resolved AAR's jars on the class path and compiles the resources with Debian's aapt
// (API 29): R for the app and each library, and the resource apk that Robolectric loads.
import org.apache.maven.model.Dependency

def stampVersion = 'v4'
def target = new File(project.build.directory)
def aarRoot = new File(target, 'aars')
def gen = new File(target, 'generated-sources/r')
def frameworkRes = project.properties['framework.res']
aarRoot.mkdirs()

def run = { List<String> cmd ->
    def proc = cmd.execute()
    def out = new StringBuffer(), err = new StringBuffer()
    proc.waitForProcessOutput(out, err)
    if (proc.exitValue() != 0) throw new RuntimeException("${cmd[0]} failed:\n$out\n$err")
    out.toString()
}

// Public framework attributes and colours that aapt 10 knows.
def namesFile = new File(aarRoot, 'framework-names.txt')
if (!namesFile.exists()) {
    namesFile.text = run(['aapt', 'dump', 'resources', frameworkRes]).readLines()
        .findAll { it.contains('spec resource') }
        .collect { (it =~ /android:(attr|color)\/(\w+)/) }.findAll { it.find() }
        .collect { "${it.group(1)}/${it.group(2)}" }.join('\n')
}
def known = namesFile.readLines() as Set
def knownAttr = { String n -> known.contains("attr/$n".toString()) }

def unknownAttrs = new TreeSet<String>()
def unknownFile = new File(aarRoot, 'unknown-attrs.txt')

// Rewrites what aapt 10 cannot read (BUILD.md); only the unpacked copies are changed.
def fixValues = { File f, Map macros ->
    def t = f.getText('UTF-8')
    t = t.replaceAll(/<id name="([^"]+)"\s*\/>/, '<item type="id" name="$1"/>')
    t = t.replaceAll(/<attr\b([^>]*?)(\/?)>/) { all, attrs, close ->
        def m = attrs =~ /name="android:(\w+)"/
        if (!m.find()) return all
        def n = m.group(1)
        if (!knownAttr(n)) { unknownAttrs << n; return "<attr name=\"android_$n\"$close>".toString() }
        "<attr${attrs.replaceAll(/\s*format="[^"]*"/, '')}$close>".toString()
    }
    t = t.replaceAll(/(?s)\s*<item name="android:(\w+)"[^>]*?(\/>|>.*?<\/item>)/) { all, n, tail ->
        knownAttr(n) ? all : ''
    }
    t = t.replaceAll(/(?s)\s*<macro name="[^"]*">.*?<\/macro>/, '')
    t = t.replaceAll(/<dimen name="([^"]+)">([^<]*%)<\/dimen>/, '<item type="dimen" format="fraction" name="$1">$2</item>')
    t
}
def fixCommon = { String t, Map macros ->
    t = t.replaceAll(/\s+android:(\w+)="[^"]*"/) { all, n -> knownAttr(n) ? all : '' }
    t = t.replaceAll(/@android:color\/(\w+)/) { all, n -> known.contains("color/$n".toString()) ? all : '#ff808080' }
    t.replaceAll(/@macro\/(\w+)/) { all, n -> macros[n] ?: all }
}

def resDirs = [], packages = [], jars = []
project.artifacts.findAll { it.type == 'aar' }.each { a ->
    def dir = new File(aarRoot, "${a.groupId}-${a.artifactId}-${a.baseVersion}")
    def stamp = new File(dir, ".stamp-$stampVersion")
    if (!stamp.exists()) {
        dir.deleteDir()
        ant.unzip(src: a.file, dest: dir)
        def res = new File(dir, 'res')
        if (res.isDirectory()) {
            def macros = [:]
            res.eachFileRecurse { f ->
                if (f.name.endsWith('.xml')) (f.getText('UTF-8') =~ /<macro name="(\w+)">([^<]*)<\/macro>/).each { macros[it[1]] = it[2] }
            }
            res.eachFileRecurse { f ->
                if (!f.isFile() || !f.name.endsWith('.xml')) return
                def inValues = f.parentFile.name.startsWith('values')
                def t = f.getText('UTF-8')
                t = inValues ? fixValues(f, macros) : t.replaceAll(/"@id\//, '"@+id/')
                f.write(fixCommon(t, macros), 'UTF-8')
            }
            unknownFile << unknownAttrs.join('\n') + '\n'
        }
        stamp.text = ''
    }
    new File(dir, 'classes.jar').with { if (it.exists()) jars << it }
    new File(dir, 'libs').with { if (it.isDirectory()) it.eachFileMatch(~/.*\.jar/) { j -> jars << j } }
    def res = new File(dir, 'res')
    if (res.isDirectory() && res.list().length > 0) {
        resDirs << res
        packages << (new File(dir, 'AndroidManifest.xml').text =~ /package="([^"]+)"/)[0][1]
    }
}

jars.eachWithIndex { jar, i ->
    project.model.addDependency(new Dependency(groupId: 'aar.classes', artifactId: "jar$i", version: '1',
        scope: 'system', systemPath: jar.absolutePath))
}
project.dependencyArtifacts = null

// Attributes unknown to API 29 are declared once in a generated values dir.
def extra = new File(aarRoot, 'extra-res/values')
extra.mkdirs()
def allUnknown = unknownFile.exists() ? (unknownFile.readLines().findAll { it } as TreeSet) : []
new File(extra, 'attrs.xml').text = '<resources>\n' +
    allUnknown.collect { "    <attr name=\"android_$it\" format=\"float\"/>\n" }.join('') + '</resources>\n'

gen.mkdirs()
def cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay',
           '-M', "${project.basedir}/src/main/AndroidManifest.xml", '-I', frameworkRes,
           '-J', gen.path, '-F', new File(target, 'resources.ap_').path,
           '-S', "${project.basedir}/src/main/res"]
resDirs.each { cmd << '-S' << it.path }
cmd << '-S' << extra.parentFile.path
if (packages) cmd << '--extra-packages' << packages.unique().join(':')
def inputs = [new File(project.basedir, 'src/main/res'), new File(project.basedir, 'src/main/AndroidManifest.xml')]
def stampR = new File(target, 'resources.ap_')
def newest = 0L
inputs.each { f -> if (f.isDirectory()) f.eachFileRecurse { newest = Math.max(newest, it.lastModified()) } else newest = Math.max(newest, f.lastModified()) }
if (!stampR.exists() || stampR.lastModified() < newest || new File(aarRoot, '.aapt-args').with { !it.exists() || it.text != cmd.join(' ') }) {
    run(cmd.collect { it.toString() })
    new File(aarRoot, '.aapt-args').text = cmd.join(' ')
}
project.addCompileSourceRoot(gen.path)
project.addCompileSourceRoot(new File(project.basedir, 'stubs').path)
