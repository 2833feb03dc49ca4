// Stand-in for the Google Photos Library API server (photoslibrary.googleapis.com), which can't be
// reached here: a small gRPC server of its own on the loopback address that the real client
// library (google-photos-library-client) talks to. It serves the images of one folder as media
// items (id, base address, creation time = the file's time, size), searches them by date and
// fetches them by ids, and serves each item's bytes over HTTP at its base address. The app's
// endpoint setting (R.string.pref_key_photos_library_endpoint) points the client at getEndpoint().
package photoslibrary;

import com.google.photos.library.v1.proto.BatchGetMediaItemsRequest;
import com.google.photos.library.v1.proto.BatchGetMediaItemsResponse;
import com.google.photos.library.v1.proto.DateFilter;
import com.google.photos.library.v1.proto.MediaItemResult;
import com.google.photos.library.v1.proto.PhotosLibraryGrpc;
import com.google.photos.library.v1.proto.SearchMediaItemsRequest;
import com.google.photos.library.v1.proto.SearchMediaItemsResponse;
import com.google.photos.types.proto.DateRange;
import com.google.photos.types.proto.MediaItem;
import com.google.photos.types.proto.MediaMetadata;
import com.google.protobuf.Timestamp;
import com.google.type.Date;
import com.sun.net.httpserver.HttpServer;

import io.grpc.Server;
import io.grpc.Status;
import io.grpc.netty.shaded.io.grpc.netty.NettyServerBuilder;
import io.grpc.stub.StreamObserver;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import javax.imageio.ImageIO;

public final class PhotosLibraryServer implements AutoCloseable {
    private final File folder;
    private final InetAddress loopback = InetAddress.getLoopbackAddress();
    private Server grpcServer;
    private HttpServer httpServer;

    public PhotosLibraryServer(File folder) {
        this.folder = folder;
    }

    public PhotosLibraryServer start() throws IOException {
        httpServer = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
        // GET /<file name>=w..-h.. gives the file's bytes (the size part is ignored).
        httpServer.createContext("/", exchange -> {
            String name = exchange.getRequestURI().getPath().substring(1);
            int sizeAt = name.indexOf('=');
            File file = new File(folder, sizeAt < 0 ? name : name.substring(0, sizeAt));
            if (!file.isFile() || !file.getParentFile().equals(folder)) {
                exchange.sendResponseHeaders(404, -1);
            } else {
                byte[] bytes = Files.readAllBytes(file.toPath());
                exchange.getResponseHeaders().set("Content-Type", mimeType(file));
                exchange.sendResponseHeaders(200, bytes.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(bytes);
                }
            }
            exchange.close();
        });
        httpServer.start();
        grpcServer = NettyServerBuilder.forAddress(new InetSocketAddress(loopback, 0))
                .addService(new Library())
                .build()
                .start();
        return this;
    }

    /** host:port of the gRPC service, for the endpoint setting. */
    public String getEndpoint() {
        return loopback.getHostAddress() + ":" + grpcServer.getPort();
    }

    @Override
    public void close() {
        if (grpcServer != null) grpcServer.shutdownNow();
        if (httpServer != null) httpServer.stop(0);
    }

    /** The folder's images, oldest first. */
    private List<MediaItem> mediaItems() {
        List<MediaItem> items = new ArrayList<>();
        File[] files = folder.listFiles();
        if (files == null) return items;
        for (File file : files) {
            MediaItem item = mediaItem(file);
            if (item != null) items.add(item);
        }
        items.sort(Comparator.comparingLong(i -> i.getMediaMetadata().getCreationTime().getSeconds()));
        return items;
    }

    private MediaItem mediaItem(File file) {
        if (!file.isFile() || !mimeType(file).startsWith("image/")) return null;
        BufferedImage image;
        try {
            image = ImageIO.read(file);
        } catch (IOException e) {
            return null;
        }
        if (image == null) return null;
        long millis = file.lastModified();
        return MediaItem.newBuilder()
                .setId(file.getName())
                .setFilename(file.getName())
                .setMimeType(mimeType(file))
                .setBaseUrl("http://" + loopback.getHostAddress() + ":" + httpServer.getAddress().getPort()
                        + "/" + file.getName())
                .setMediaMetadata(MediaMetadata.newBuilder()
                        .setWidth(image.getWidth())
                        .setHeight(image.getHeight())
                        .setCreationTime(Timestamp.newBuilder().setSeconds(millis / 1000)))
                .build();
    }

    private static String mimeType(File file) {
        String name = file.getName().toLowerCase(Locale.ROOT);
        if (name.endsWith(".jpg") || name.endsWith(".jpeg")) return "image/jpeg";
        if (name.endsWith(".png")) return "image/png";
        if (name.endsWith(".gif")) return "image/gif";
        return "application/octet-stream";
    }

    /**
     * Every field is used as given: the Library API takes a zero year, month or day as matching
     * any, while here a zero month or day makes LocalDate.of throw a DateTimeException.
     */
    private static LocalDate localDate(Date date) {
        return LocalDate.of(date.getYear(), date.getMonth(), date.getDay());
    }

    private static boolean matches(DateFilter filter, LocalDate day) {
        for (Date date : filter.getDatesList()) {
            if (localDate(date).equals(day)) return true;
        }
        for (DateRange range : filter.getRangesList()) {
            if (!day.isBefore(localDate(range.getStartDate())) && !day.isAfter(localDate(range.getEndDate()))) {
                return true;
            }
        }
        return false;
    }

    private final class Library extends PhotosLibraryGrpc.PhotosLibraryImplBase {
        @Override
        public void searchMediaItems(SearchMediaItemsRequest request,
                                     StreamObserver<SearchMediaItemsResponse> response) {
            List<MediaItem> found = new ArrayList<>();
            for (MediaItem item : mediaItems()) {
                LocalDate day = Instant.ofEpochSecond(item.getMediaMetadata().getCreationTime().getSeconds())
                        .atZone(ZoneId.systemDefault()).toLocalDate();
                if (!request.getFilters().hasDateFilter() || matches(request.getFilters().getDateFilter(), day)) {
                    found.add(item);
                }
            }
            // Pages of pageSize items (25 by default); the token is the next page's first index.
            int pageSize = request.getPageSize() > 0 ? request.getPageSize() : 25;
            // The token is a plain decimal index, unlike the opaque page tokens of the Library
            // API.
            int from = request.getPageToken().isEmpty() ? 0 : Integer.parseInt(request.getPageToken());
            // No upper limit on pageSize here, while the Library API returns at most 100 items a
            // page.
            int to = Math.min(from + pageSize, found.size());
            SearchMediaItemsResponse.Builder page = SearchMediaItemsResponse.newBuilder()
                    .addAllMediaItems(found.subList(Math.min(from, to), to));
            if (to < found.size()) page.setNextPageToken(Integer.toString(to));
            response.onNext(page.build());
            response.onCompleted();
        }

        @Override
        public void batchGetMediaItems(BatchGetMediaItemsRequest request,
                                       StreamObserver<BatchGetMediaItemsResponse> response) {
            BatchGetMediaItemsResponse.Builder result = BatchGetMediaItemsResponse.newBuilder();
            // Any number of ids is taken, where the Library API accepts at most 50 in one batchGet
            // request.
            for (String id : request.getMediaItemIdsList()) {
                MediaItem item = id.contains("/") ? null : mediaItem(new File(folder, id));
                MediaItemResult.Builder one = MediaItemResult.newBuilder();
                if (item != null) {
                    one.setMediaItem(item);
                } else {
                    one.setStatus(com.google.rpc.Status.newBuilder()
                            .setCode(Status.Code.NOT_FOUND.value()).setMessage("not found: " + id));
                }
                result.addMediaItemResults(one);
            }
            response.onNext(result.build());
            response.onCompleted();
        }
    }
}
