/*
 * Records one patch operation's statistics. Numeric fields start at -9999, meaning unset, and
 * toSummary and toString leave out any field still at that value. Each new instance gets an id
 * from a per-process UUID plus a shared atomic counter. The copy constructor keeps the source's
 * id.
 */
package app.patch;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

public class PatchStat {

    /**
     * Generated once at class load, so every id in one process shares this prefix.
     */
    public static String processId = UUID.randomUUID().toString();
    public static AtomicInteger idCounter = new AtomicInteger(0);

    public int path;

    public String status;
    public int version;

    public long cost = -9999;
    public int genre = -9999;
    public long dex = -9999;

    public int load = -9999;


    // 错误码
    public int errorCode = -9999;

    public String patchId;

    public PatchStat(int path) {
        // incrementAndGet gives the first instance the suffix -1, then -2, unique across threads.
        this.patchId = processId + "-" + idCounter.incrementAndGet();
        this.path = path;
    }

    public PatchStat(PatchStat stat) {
        patchId = stat.patchId;
        path = stat.path;
        status = stat.status;
        version = stat.version;
        cost = stat.cost;
        genre = stat.genre;
        dex = stat.dex;
        load = stat.load;
        errorCode = stat.errorCode;
    }

    /**
     * path, version, genre, dex, load and patchId keep their values.
     */
    public void reset() {
        status = null;
        cost = -9999;
        errorCode = -9999;
    }

    // Builds "path=..." followed by the set values of cost, dex, genre and load
    public String toSummary() {
        StringBuilder builder = new StringBuilder();
        builder.append("path");
        builder.append("=");
        builder.append(this.path);
        // Example: path 2, cost 15 and the rest unset yields path=2,cost=15.
        if (cost != -9999) {
            builder.append(",");
            builder.append("cost");
            builder.append("=");
            builder.append(this.cost);
        }
        if (dex != -9999) {
            builder.append(",");
            builder.append("dex");
            builder.append("=");
            builder.append(this.dex);
        }
        if (genre != -9999) {
            builder.append(",");
            builder.append("genre");
            builder.append("=");
            builder.append(this.genre);
        }
        if (load != -9999) {
            builder.append(",");
            builder.append("load");
            builder.append("=");
            builder.append(this.load);
        }
        return builder.toString();
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("PatchStat{");
        sb.append("id='").append(patchId).append('\'');
        sb.append(", path=").append(path);
        sb.append(", status='").append(status).append('\'');
        sb.append(", version='").append(version).append('\'');
        if (cost != -9999)
            sb.append(", cost=").append(cost);
        if (genre != -9999)
            sb.append(", genre=").append(genre);
        if (dex != -9999)
            sb.append(", dex=").append(dex);
        if (load != -9999)
            sb.append(", load=").append(load);
        // Unlike toSummary, the error code appears here once set.
        if (errorCode != -9999)
            sb.append(", errorCode=").append(errorCode);
        sb.append('}');
        return sb.toString();
    }
}
