package backend;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * The app resource server that app.core.ResourceService asks for a resource missing from a
 * package's APK (its fixed address, /AppResourcesServer/ResourcesServlet?pkg=&v=&vn=&res=): the
 * resource is data/resources/&lt;pkg&gt;/&lt;res&gt;; 404 when there is none.
 */
public class ResourceEndpoints {

    public static void register(BackendServer server) {
        server.route("203.0.113.48", "/AppResourcesServer/ResourcesServlet", r -> {
            Path root = Paths.get(BackendServer.DATA, "resources").toAbsolutePath().normalize();
            Path file = root.resolve(r.param("pkg", "")).resolve(r.param("res", "")).normalize();
            if (!file.startsWith(root) || !Files.isRegularFile(file)) {
                return BackendServer.Reply.status(404);
            }
            return new BackendServer.Reply(200, "application/octet-stream", Files.readAllBytes(file));
        });
    }
}
