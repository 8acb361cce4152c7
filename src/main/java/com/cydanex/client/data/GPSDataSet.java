/*
 * Keeps GPS positions in a doubly linked list ordered by sample time and answers time lookups from
 * it. newCompetitorPos() builds a position, insertPos() places it with posFirst as the newest
 * node, next pointing to newer and prev to older, and each registered filter then runs on the
 * stored node. getPos() counts only nodes with connectPrev or connectNext links, starts from the
 * cached currentPos, and interpolates between connected neighbours when no node matches.
 * getCurrentPos(long) stores the result and its time as the cache for the next lookup.
 */
package com.cydanex.client.data;

import com.cydanex.dataflow.data.PositionCompressed;
import com.cydanex.map.IMapProj;
import com.cydanex.utils.MathUtils;

import java.awt.geom.Point2D;
import java.util.Date;
import java.util.LinkedList;
import java.util.UUID;

public class GPSDataSet implements IGPSDataHandler {

    /**
     * Newest position; following prev from here leads to older ones.
     */
    public GPSPos posFirst = null;
    /**
     * Oldest position; following next from here leads to newer ones.
     */
    public GPSPos posLast = null;
    /**
     * Set by getCurrentPos(long) and used as the start of getPos searches; it may be an
     * interpolated node that is not in the list.
     */
    protected GPSPos currentPos = null;
    private long currentTimeMs = 0;
    private IMapProj mapProj;
    private LinkedList<IGPSFilter> filters;

    public GPSDataSet(IMapProj mapProj) {
    	this.mapProj = mapProj;
        filters = new LinkedList<IGPSFilter>();
    }

    /**
     * Filters run in registration order on the node insertPos() returns, which for a repeated
     * sample time is the existing node with its fields overwritten.
     */
    public void newCompetitorPos(UUID competitorId, long lastUpdate, PositionCompressed position, double offset) {
        GPSPos t = insertPos(new GPSPos(0, new Date(lastUpdate), 
        		new Point2D.Double(position.getLon(), position.getLat()), position.getSpeed(), position.getDir(), position.getHeight(), mapProj, offset));
        for(IGPSFilter filter: filters) {
            filter.filterGPSPos(this, t);
        }
    }

    /**
     * Example: with 10 and 20 stored (head 20), inserting 15 walks from 20 to 10, finds 10 before
     * 15 and links 15 between them; inserting 30 becomes the new head; inserting 5 finishes the
     * walk and becomes posLast.
     */
    private GPSPos insertPos(GPSPos pos) {
        if (posFirst == null) {
            // first entry
            posFirst = pos;                
            posLast = pos;
        }
        else {
            GPSPos current = posFirst;
            // A newer sample becomes the new head; any other is placed by the walk from the head.
            if (pos.sampletime.after(current.sampletime)) {
                pos.prev = current;
                current.next = pos;
                posFirst = pos;
            }
            else {
                //insert within liniked list
                while (current != null) {
                    // if exact same sampletime, then overwrite
                    if (current.sampletime.getTime() == pos.sampletime.getTime()) {
                        // Only data fields are copied: the stored node keeps its list links,
                        // connect links and speedAvg, and the new object is discarded.
                        current.gpsID = pos.gpsID;
                        current.sampletime = pos.sampletime;
                        current.geo = pos.geo;
                        current.proj = pos.proj;
                        current.speed = pos.speed;
                        current.direction = pos.direction;
                        current.height = pos.height;
                        current.offset = pos.offset;
                        return current;
                    }
                    // current.next is non-null here: the head is never before pos at this point,
                    // so a match can only be a node reached through prev.
                    if (current.sampletime.before(pos.sampletime)) {
                        pos.prev = current;
                        pos.next = current.next;
                        current.next.prev = pos;
                        current.next = pos;
                        return pos;
                    }
                    current = current.prev;
                }
                // No stored node is older, so pos is appended after the oldest.
                pos.next = posLast;
                posLast.prev = pos;
                posLast = pos;
                return pos;
            }
        }
        return pos;
    }

    public GPSPos getPos(long sampletime) {
        // Repeated lookups of the cached time return currentPos unchanged, even when it is null.
        if (getCurrentTimems() == sampletime) {
            return currentPos;
        }
        return getPos(sampletime, currentPos);
    }

    //optional mit currentpos als ausgangspunkt fuer gesamtsuche
    public GPSPos getPos(long sampletime, GPSPos currentPos) {

        // Only nodes with connectPrev or connectNext set count as hits; other nodes are stepped
        // over.
        GPSPos curpos = currentPos;
        GPSPos last = null;

        // null -> start of list
        if (curpos == null) {
            curpos = posFirst;
        }
        else if (curpos.temp) {
            // check for connected point
            curpos = curpos.next;
        }

        //prueft erstmal nur ausgehend von curpos
        if (curpos != null)
        {
            //same time
            if (curpos.sampletime.getTime() == sampletime)
            {
                if (
                    (curpos.connectPrev != null) ||
                    ((curpos.connectNext != null))
                   )
                {
                    return curpos;
                }
            }
            else if (curpos.sampletime.getTime() < sampletime) {

                // Forward scan toward newer samples, jumping along connectNext where set: it
                // returns an exact connected match, or interpolates on reaching a later node whose
                // connectPrev lies at or before the target.
                while (curpos.next != null) {
                    // scan with connections
                    if (curpos.connectNext != null) curpos = curpos.connectNext;
                    else curpos = curpos.next;
                    if (curpos.sampletime.getTime() < sampletime)
                    {
                        //last value with real values
                        if (curpos.connectPrev != null) last = curpos;
                    }
                    else if (curpos.sampletime.getTime() == sampletime) {
                        if (curpos.connectPrev != null) return curpos;
                    }
                    else if (curpos.sampletime.getTime() > sampletime) {
                        if ((curpos.connectPrev != null) && (curpos.connectPrev.sampletime.getTime() <= sampletime )) {
                            GPSPos gp = interpolateGPSPos(sampletime, curpos, curpos.connectPrev);
                            gp.temp = true;
                            gp.next = curpos;
                            gp.prev = curpos.connectPrev;
                            return gp;
                        }
                    }
                }
                //last connected value before searchtime
                if (last != null) return last;
            }

            //pos > sampletime
            while (curpos != null) {

                // scan backward. Use only connected points
                if (curpos.connectPrev != null) {
                    // A connected node at or before the target is returned as is; otherwise the
                    // gap to its connectPrev is interpolated if that lies strictly before the
                    // target, else the scan jumps back to connectPrev.
                    if (curpos.sampletime.getTime() <= sampletime) {
                        return curpos;
                    }
                    else if ((curpos.connectPrev.sampletime.getTime() < (sampletime))) {
                        GPSPos gp = interpolateGPSPos(sampletime, curpos, curpos.connectPrev);
                        gp.temp = true;
                        gp.next = curpos;
                        gp.prev = curpos.connectPrev;
                        return gp;
                    }
                    else {
                        curpos = curpos.connectPrev;
                    }
                }
                else {
                    curpos = curpos.prev;
                }
            }
            // No usable connected node was found on either scan, so the lookup yields null.
            return null;
        }
        else {
            return null;
        }
    }

    /**
     * factor is the weight of before: (after - t) / (after - before). Example: before at 1000 ms,
     * after at 3000 ms, t = 1500 gives 0.75, so lon is 0.75*before + 0.25*after. The new node
     * points to both neighbours but neither points back, so it never enters the list.
     */
    public GPSPos interpolateGPSPos(long sampletime, GPSPos after, GPSPos before) {
        double factor = ((double)(after.sampletime.getTime()-sampletime))/((double)(after.sampletime.getTime()-before.sampletime.getTime()));

        int i;

        GPSPos gp = new GPSPos(before.gpsID,
                               new Date(sampletime),
                               new Point2D.Double(
                                  factor * before.geo.getX() + (1-factor) * after.geo.getX(),
                                  factor * before.geo.getY() + (1-factor) * after.geo.getY()
                               ),
                               factor*before.speed+(1-factor)*after.speed,
                               MathUtils.interpolate_direction(after.direction, before.direction, factor),
                               factor*before.height+(1-factor)*after.height,
                               this.mapProj,
                               factor*before.offset+(1-factor)*after.offset);

	gp.next = after;
	gp.prev = before;

        // Reads after.speedAvg at each index of before.speedAvg, so after's array must be at least
        // as long.
        for (i=0;i<before.speedAvg.length;i++) {
          double sa = factor*before.speedAvg[i]+(1-factor)*after.speedAvg[i];
          gp.speedAvg[i] = sa;
        }

        return gp;
    }

    public GPSPos getCurrentPos() {
        return currentPos;
    }

    public GPSPos getCurrentPos(long sampletime) {
        // getPos runs before currentTimeMs is updated, so its cache check compares against the
        // previous time.
        currentPos = getPos(sampletime);
        currentTimeMs = sampletime;
        return currentPos;
    }

    public void registerGPSFilter(IGPSFilter filter) {
        filters.add(filter);
    }

    public void unregisterGPSFilter(IGPSFilter filter) {
        filters.remove(filter);
    }

    public long getCurrentTimems() {
        return currentTimeMs;
    }

    public IMapProj getMapProj() {
        return mapProj;
    }

}
