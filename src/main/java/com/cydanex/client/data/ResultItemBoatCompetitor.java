/*
 * Holds one competitor's live figures for a result list and recomputes them for a given clock
 * time. setRouteAndMarks merges the route's control points with the competitor's pass times into
 * marksPassed, a vector with one MarkPassedData per route point in route order. calcKeyNumbers
 * then gives each entry its position, cumulative course distance and GPS offset. It counts the
 * marks passed at the clock time and from that derives speed, heading, distance to the next mark
 * and to the finish, VMG and start time. The compare methods rank items by finishTime,
 * distToFinish and startTime, which only calcKeyNumbers sets, so they rely on it having run for
 * the same clock time on every item. getLegDist, getMaxSpeed and getCurrentTime read the same
 * vector and fields later.
 */
package com.cydanex.client.data;

import com.cydanex.map.IMapProj;
import com.cydanex.utils.GeometricUtils;
import com.cydanex.utils.Pair;

import java.awt.geom.Point2D;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

/**
 * Item representing a single competitor on the result list.
 */
public class ResultItemBoatCompetitor implements IResultItem
{
    private boolean showStandingNo = true; // can be override if desired
    
    /**
     * When true, distToNextCP is taken by projecting the competitor onto the leg from the last
     * passed mark. calcKeyNumbers clears it whenever calcVmg is set and sets it again only when
     * the leg angle falls outside the VMG deviation limit. The value carries over to later calls,
     * including ones made without calcVmg.
     */
    private boolean useLegProjection = true;
    
    private final Competitor competitor;
    private final IMapProj mapProj;
    /**
     * The route and the pass times are kept apart so that routeChanged and setMarksPassed can each
     * replace one of them and rebuild marksPassed from both.
     */
    private List<ControlPoint> routeControlPoints = null;
    private List<Pair<ControlPoint,Date>> routePassTimes = null;
    /**
     * Null until a route and a non-empty pass list are both set; otherwise it holds one entry per
     * route control point, and an entry's time is null for a point with no matching pass.
     */
    private Vector<MarkPassedData> marksPassed = null;
    private Date startTime = null;
    private Date finishTime = null;
    /**
     * NaN means not known. calcKeyNumbers resets every figure from here to distBehind, while
     * distBehindHandicap and courseTimeHandicap change only through their setters.
     */
    private double speedInKmPerHour = Double.NaN;
    private double vmgInKmh = Double.NaN;
    private double vmgInKmh30sAverage = Double.NaN;
    private double distFromStart = Double.NaN;
    private double distToFinish = Double.NaN;
    private double distToNextCP = Double.NaN;
    private double distBehind = Double.NaN;
    private double distBehindHandicap = Double.NaN;
    private double courseTimeHandicap = Double.NaN;
    /**
     * Counts only the leading run of marks whose pass time is set and not after the clock time, so
     * a mark with a time that follows an unpassed one is not counted.
     */
    private int latestPassedIndex = -1; // index of the last passed CP/gate
    private int standingNo;
    private IResultList resultList;
    /**
     * Starts at -1 but becomes NaN after any calcKeyNumbers call that finds no GPS reading at the
     * clock time.
     */
    private double heading = -1;
    /**
     * Race clock time in ms of the latest calcKeyNumbers call, read by getCurrentTime.
     */
    private long currentTime = 0;

    /**
     * Picks where calcKeyNumbers takes startTime from; the new value takes effect on the next
     * calculation.
     */
    private StartTimeType startTimeType=StartTimeType.Race;
    private final ClientEventRaceData raceData;

    /**
     * Create a boat competitor result item
     *
     * @param competitor
     * @param resultList
     * @param raceData race data providing the map projection and the race timer
     */
    public ResultItemBoatCompetitor(Competitor competitor, IResultList resultList, ClientEventRaceData raceData)
    {
        this.competitor = competitor;
        this.resultList = resultList;
        // raceData is dereferenced here, so it must not be null; its timer is read again when
        // startTimeType is Race.
        this.mapProj = raceData.mapProj;
        this.raceData = raceData;
    }

    public Date getPassTime(int index)
    {
        // marksPassed is read once into a local, so the null check and the get act on the same
        // vector even if setRouteAndMarks replaces it in between.
        Vector<MarkPassedData> markpasseds;
        if ((markpasseds = marksPassed) == null)
        {
            return null;
        }
        // The index must lie within the vector or Vector.get throws; the returned time is null for
        // a route point with no matching pass.
        return markpasseds.get(index).getTime();
    }

    public double getCompetitorOffset(int index)
    {
        Vector<MarkPassedData> markpasseds;
        if ((markpasseds = marksPassed) == null)
        {
            return Double.NaN;
        }
        // The offset is the one stored by the last calcKeyNumbers call: NaN when that mark had no
        // pass time or no GPS reading at its pass time.
        return markpasseds.get(index).getCompetitorOffset();
    }

    public int getLatestPassedControlPointIndex()
    {
        return latestPassedIndex;
    }

    public Date getFinishTime()
    {
        return finishTime;
    }

    public double getDistBehind()
    {
        return distBehind;
    }

    public double getSpeedInKmPerHour()
    {
        return speedInKmPerHour;
    }

    public double getHeading()
    {
        return heading;
    }

    public double getDistToFinish()
    {
        // Zero once every mark is passed; NaN before the first mark is passed or while no GPS
        // reading exists at the clock time.
        return distToFinish;
    }

    public double getDistToNextCP()
    {
        return distToNextCP;
    }

    public double getDistFromStart()
    {
        return distFromStart;
    }

    /**
     *
     * @param legIndex 0 = start, 1 = leg 1, etc.
     */
    public double getLegDist(int legIndex)
    {
        Vector<MarkPassedData> marksPassed3;
        // Expects marksPassed to be built. The leg length is the difference of two cumulative
        // distances, e.g. cumulative 0, 1200 and 2000 give 1200 for legIndex 0 and 800 for
        // legIndex 1, and NaN for legIndex 2 because mark 3 does not exist; a NaN distance on
        // either mark also gives NaN.
        if (legIndex + 1 > (marksPassed3 = marksPassed).size() - 1)
        {
            return Double.NaN;
        }
        return marksPassed3.get(legIndex + 1).getDistFromStart() - marksPassed3.get(legIndex).getDistFromStart();
    }

    public void setDistBehind(double distBehind)
    {
        this.distBehind = distBehind;
    }

    @Override
    public int getStandingNo()
    {
        return standingNo;
    }

    @Override
    public void setStandingNo(int standingNo)
    {
        this.standingNo = standingNo;
    }

    @Override
    public boolean getShowStandingNo()
    {
        return showStandingNo;
    }

    @Override
    public void setShowStandingNo(boolean showStandingNo)
    {
        this.showStandingNo = showStandingNo;
    }

    public Date getStartTime()
    {
        return startTime;
    }

    private synchronized void setRouteAndMarks(List<ControlPoint> controlPoints, List<Pair<ControlPoint,Date>> passTimes)
    {
        this.routeControlPoints = controlPoints;
        this.routePassTimes = passTimes;
        // Left null when either list is missing or no passes exist, which clears marksPassed and
        // with it every mark-based figure in the next calcKeyNumbers call.
        Vector<MarkPassedData> markpasseds = null;
        if (this.routeControlPoints != null && this.routePassTimes != null && !this.routePassTimes.isEmpty())
        {
            markpasseds = new Vector<MarkPassedData>(this.routePassTimes.size());
            // A single pass iterator is shared by all route points and only moves forward, so
            // passes are matched in route order and a pass skipped while searching is never looked
            // at again.
            Iterator<Pair<ControlPoint,Date>> passIT = this.routePassTimes.iterator();
            for (ControlPoint routeCP : this.routeControlPoints)
            {
                Date time = null;
                // When a route point finds no match the iterator runs out, so every later point
                // also gets a null time; e.g. route A, B, C with passes A, C gives A its time,
                // then B scans past C, leaving B and C both null.
                while (passIT.hasNext())
                {
                    Pair<ControlPoint,Date> passPair;
                    if ((passPair = passIT.next()).first().equals(routeCP))
                    {
                        time = passPair.second();
                        break;
                    }
                }
                markpasseds.add(new MarkPassedData(routeCP, time));
            }
        }
        marksPassed = markpasseds;
    }

    private Point2D toProjected(Point2D geo)
    {
        // Degree coordinates are turned into radians before projection, so every distance built
        // from toProjected is in the projection's units.
        return mapProj.geoToProj(IMapProj.toRadians(geo));
    }

    /**
     * Calculates all of the needed key numbers based on timestamp and adds
     * those values to the result item.
     * 
     */
    public void calcKeyNumbers(int timeCode, long timeVal)
    {
        // Runs without a VMG target, so distToNextCP comes from leg projection only while
        // useLegProjection is still true.
        calcKeyNumbers(timeCode, timeVal, false, 0);
    }

    public void calcKeyNumbers(int timeCode, long timeVal, boolean calcVmg, double vmgTarget)
    {
        Vector<MarkPassedData> vectorMarks;
        ResultItemBoatCompetitor resultItemBoatCompetitor = this;
        // First pass: refresh every mark's position at its own pass time, its cumulative distance
        // along the course and the competitor's offset at that pass.
        if ((vectorMarks = resultItemBoatCompetitor.marksPassed) != null)
        {
            MarkPassedData lastmarkDataObj = null;
            int currentIndex = -1;
            double lastCompOffset = 0;
            double currentCompOffset = 0;
            for (MarkPassedData currentMarkDataObj : vectorMarks)
            {
                // go through route and set progressive distance
                currentIndex++;
                Date currentPassTime = currentMarkDataObj.getTime();
                // The position is asked for at the pass time, which is null for an unpassed mark,
                // because a control point can report different positions for different times.
                Point2D currentPos = currentMarkDataObj.getControlPoint().getGeoPos(currentPassTime);
                currentMarkDataObj.setGeoPos(currentPos);
                // Reset first so a NaN spreads forward: a mark without a position, or one
                // following a mark with unknown distance, stays NaN; e.g. positions for marks 0
                // and 2 but not 1 give 0, NaN, NaN.
                currentMarkDataObj.setDistFromStart(Double.NaN);
                if (currentPos != null) // we always want the coordinates
                {
                    if (lastmarkDataObj != null)
                    {

                        double lastDist;
                        if (!Double.isNaN(lastDist = lastmarkDataObj.getDistFromStart()))
                        {
                            Point2D lastCPPos = lastmarkDataObj.getGeoPos();
                            // Each segment adds the distanceMeters value between the previous
                            // mark's position and this one to the previous cumulative distance.
                            double currSegDist = IMapProj.distanceMeters(lastCPPos.getX(), lastCPPos.getY(),
                                    currentPos.getX(), currentPos.getY());
                            currentMarkDataObj.setDistFromStart(lastDist + currSegDist);
                        }
                    }
                    else // first mark has distance from start of zero
                    {
                        currentMarkDataObj.setDistFromStart(0d);
                    }
                }

                currentCompOffset = Double.NaN;
                GPSPos passGps;
                // The offset stays NaN unless the mark has a pass time and the competitor has a
                // GPS reading at that time.
                if (currentPassTime != null && (passGps = resultItemBoatCompetitor.competitor.getGPS(currentPassTime.getTime())) != null)
                {
                    currentCompOffset = passGps.offset;
                }

                if (currentIndex > 0) // every mark but the first gets the offset gained since the previous mark
                {
                    // Holds the offset gained over the leg, e.g. 10 at mark 0 and 25 at mark 1
                    // store 15 on mark 1; a NaN at either end makes it NaN.
                    currentMarkDataObj.setAuxValue(currentCompOffset - lastCompOffset);
                }
                // lastCompOffset starts at 0, but index 0 skips the subtraction, so that value is
                // never used.
                lastCompOffset = currentCompOffset;
                currentMarkDataObj.setCompetitorOffset(currentCompOffset);
                lastmarkDataObj = currentMarkDataObj;
            }
        }

        // timeCode and timeVal are turned into this competitor's race clock time in ms, which
        // every later step reads.
        Date raceClockTime = new Date(competitor.getClockTimeFromTimeVal(timeCode, timeVal));
        GPSPos gps = competitor.getGPS(raceClockTime.getTime());
        // Every figure is cleared before recalculation so none from an earlier clock time
        // survives; standingNo stays -1 until the result list assigns one.
        latestPassedIndex = -1;
        finishTime = null;
        vmgInKmh = Double.NaN;
        vmgInKmh30sAverage = Double.NaN;
        speedInKmPerHour = Double.NaN;
        heading = Double.NaN;
        distToNextCP = Double.NaN;
        distFromStart = Double.NaN;
        distToFinish = Double.NaN;
        distBehind = Double.NaN;
        standingNo = -1;
        currentTime = raceClockTime.getTime();
        Date prevPassTime = null;
        if (vectorMarks != null)
        {
            for (Iterator<MarkPassedData> markPassedData_i = vectorMarks.iterator(); markPassedData_i.hasNext();)
            {
                MarkPassedData markPassedData;
                Date markPassTime;
                // Stops at the first mark that has no time or whose time is after the clock time.
                // prevPassTime keeps the last counted pass so that the VMG samples below stay
                // within the current leg; e.g. times 10:00, none, 10:20 at clock 10:30 give
                // latestPassedIndex 0.
                if (!((markPassTime = (markPassedData = markPassedData_i.next()).getTime()) != null && !raceClockTime.before(markPassTime)))
                {
                    break;
                }
                prevPassTime = markPassTime;
                latestPassedIndex++;
            }
        }
        if (gps != null)
        {
            speedInKmPerHour = gps.speed;
            heading = gps.direction;
        }
        if (!(vectorMarks == null || vectorMarks.size() < 1))
        {
            int upcomingMarkIndex;
            // Finished means every mark is passed, e.g. with 4 marks latestPassedIndex 3 makes
            // upcomingMarkIndex 4, equal to the size.
            boolean isFinished = (upcomingMarkIndex = latestPassedIndex + 1) == vectorMarks.size();
            boolean hasPassedAtLeastOneGate = latestPassedIndex >= 0;
            if (isFinished)
            {
                // The finish time is the last mark's pass time, and the distance from start is the
                // full cumulative course length.
                finishTime = vectorMarks.lastElement().getTime();
                distFromStart = vectorMarks.lastElement().getDistFromStart();
                distToNextCP = 0;
                distToFinish = 0;
            }
            else if (gps != null && hasPassedAtLeastOneGate) // only
            // if we have any GPS readings
            // and till we reach finish
            {
                Point2D nextMarkPos;
                // Position of the upcoming mark at the clock time, not at a pass time.
                if ((nextMarkPos = vectorMarks.get(upcomingMarkIndex).getControlPoint().getGeoPos(raceClockTime)) != null)
                {
                    // The competitor's current position and the next mark are both projected so
                    // the distance below is in projected units.
                    Point2D projectedCPPos = toProjected(gps.geo);
                    Point2D projectedMarkPos = toProjected(nextMarkPos);
                    double deltaX = projectedCPPos.getX() - projectedMarkPos.getX();
                    double deltaY = projectedCPPos.getY() - projectedMarkPos.getY();
                    // The straight-line distance to the next mark is the default, which the VMG or
                    // leg-projection branches may replace.
                    double distToCP = Math.sqrt(deltaX * deltaX + deltaY * deltaY);
                    distToNextCP = distToCP;

                    if (calcVmg)
                    {
                        useLegProjection=false; // for vmg purposes we use new default for leg projection method
                        double targetRad = Math.toRadians(vmgTarget);
                        double angleDev=22.5;
                        Point2D thisMarkLastPos;
                        if ((thisMarkLastPos = vectorMarks.get(latestPassedIndex).getControlPoint().getGeoPos(raceClockTime)) != null)
                        {
                            Point2D geoPos3 = toProjected(thisMarkLastPos);
                            // Angle of the leg from the last passed mark to the next one, measured
                            // from the Y axis and folded into 0 to π/2 by the absolute values. A
                            // zero Y difference gives π/2. Two marks at one position give NaN,
                            // which fails the check below and turns leg projection back on.
                            double lastCPAngle = Math.atan(Math.abs((geoPos3.getX() - projectedMarkPos.getX())) / Math.abs((geoPos3.getY() - projectedMarkPos.getY())));
                            // The target angle folded by π must lie within 22.5 degrees of the leg
                            // angle, e.g. a 45 degree target on a 30 degree leg differs by 15
                            // degrees and uses the target split below.
                            if (Math.abs(lastCPAngle - targetRad % Math.PI) < Math.PI * (angleDev / 180.0)) // limit deviation
                            {
                                // Splits distToCP into two components by the angle between the
                                // target direction and the competitor's bearing from the mark,
                                // taken as asin of deltaY over distToCP.
                                double targetRadX = Math.abs((targetRad - Math.PI / 2) % Math.PI - Math.asin((double)deltaY / distToCP));
                                double xTargetComp = Math.abs(distToCP * Math.cos(targetRadX));
                                double yTargetComp = Math.abs(distToCP * Math.sin(targetRadX));
                                
                                double ldxo = (geoPos3.getX() - projectedMarkPos.getX());
                                double ldyo = (geoPos3.getY() - projectedMarkPos.getY());
                                double cpDistOrig = Math.sqrt(ldxo * ldxo + ldyo * ldyo);
                                
                                double csd = Math.abs((ldxo*(double)deltaX+ldyo*(double)deltaY)/cpDistOrig); // cross product dot
                                
                                // With distToCP 1000 at 30 degrees the components are 866 and 500,
                                // giving 866. At 60 degrees they are 500 and 866, and the larger
                                // second component gives 1000·cos 45° ≈ 707.
                                if (yTargetComp > xTargetComp)
                                {
                                    distToNextCP = (distToCP * Math.cos(Math.PI / 4));
                                }
                                else
                                {
                                    distToNextCP = xTargetComp;
                                }
                            }
                            else
                            {
                                // Outside the deviation limit, the leg-projection block below runs
                                // within this same call and overwrites distToNextCP and the VMG
                                // values.
                                useLegProjection = true;
                            }
                        }


                        /*
                         * VMG is fairly subject to noise, so it is
                         * averaged over the last 30s of samples
                         */
                        List<Double> vmgSamples = new LinkedList<Double>();
                        // Samples are taken at clock −30 s, −25 s and so on down to 0, seven in
                        // all, but only those at or after the last pass. A mark passed 12 s ago
                        // leaves −10, −5 and 0. If no sample remains, the average stays 0 while
                        // vmgInKmh stays NaN.
                        vmgInKmh30sAverage = 0;
                        for (long samT = 30000; samT >= 0; samT -= 5000)
                        {
                            if (prevPassTime == null || (raceClockTime.getTime() - samT) >= prevPassTime.getTime())
                            {
                                GPSPos sample = resultItemBoatCompetitor.competitor.getGPS(raceClockTime.getTime() - samT);
                                // Sampled times without a GPS sample are left out of the average.
                                if (sample == null)
                                {
                                    continue;
                                }
                                // A sample's VMG comes from GeometricUtils.projectVectorOntoLine
                                // with the target angle, the sample's heading in radians and its
                                // speed; the sample at offset 0 also sets vmgInKmh.
                                double vmgCur = GeometricUtils.projectVectorOntoLine(targetRad,
                                        Math.toRadians(sample.direction), sample.speed);
                                if (samT == 0)
                                {
                                    vmgInKmh = vmgCur;
                                }
                                vmgSamples.add(vmgCur);
                            }
                        }
                        for (double vmg : vmgSamples)
                        {
                            vmgInKmh30sAverage += vmg / vmgSamples.size();
                        }
                    }

                    // compute distance to next ctrl pt
                    Point2D projectedPrevCP = null ; 
                    // Runs when leg projection is on and the last passed mark has a position at
                    // the clock time; after a VMG split inside the deviation limit it is skipped.
                    if (useLegProjection && (projectedPrevCP = vectorMarks.get(latestPassedIndex).getControlPoint().getGeoPos(raceClockTime)) != null)
                    {
                        Point2D lastMarkPos = toProjected(projectedPrevCP);
                        double ldxo = (lastMarkPos.getX() - projectedMarkPos.getX());
                        double ldyo = (lastMarkPos.getY() - projectedMarkPos.getY());
                        double cpDistSq = ldxo * ldxo + ldyo * ldyo;
                        double cpDistOrig = Math.sqrt(cpDistSq);
                        // Cross-track distance is |cross product| divided by the leg length, and
                        // csd times the leg length is the along-track distance from the next mark.
                        // A leg of 1000, 300 along and 100 off gives 300. With 300 along and 400
                        // off, the cross-track is larger and the result is 500·cos 45° ≈ 354. Two
                        // marks at one position give NaN throughout.
                        double excIndMeters = Math.abs((ldyo*(double)deltaX-ldxo*(double)deltaY)/cpDistOrig); // cross product /cp distance
                        double csd = Math.abs((ldxo*(double)deltaX+ldyo*(double)deltaY)/cpDistSq); // dot product / squared cp distance
                        if (excIndMeters > csd*cpDistOrig) // cross-track distance larger than the along-track distance
                        {
                            distToNextCP = (distToCP * Math.cos(Math.PI / 4)); // if competitor is so far off track that his projected distance is less than height
                        }
                        else
                        {
                            distToNextCP = csd*cpDistOrig;
                        }
                        
                        // This local heading shadows the field, so the GPS heading stored above is
                        // kept. It is taken from the unprojected positions of the next and
                        // previous marks.
                        double heading = GeometricUtils.computeAngleFromPoints(nextMarkPos.getX(), nextMarkPos.getY(),
                                projectedPrevCP.getX(), projectedPrevCP.getY());

                        // VMG is fairly subject to noise, so it is
                        // averaged over the last 30s of samples
                        List<Double> vmgSamples = new LinkedList<Double>();
                        vmgInKmh30sAverage = 0;
                        for (long samT = 30000; samT >= 0; samT -= 5000)
                        {
                            if (prevPassTime == null || (raceClockTime.getTime() - samT) >= prevPassTime.getTime())
                            {
                                GPSPos gpsPos = resultItemBoatCompetitor.competitor.getGPS(raceClockTime.getTime() - samT);
                                if (gpsPos == null)
                                {
                                    continue;
                                }
                                // Same sampling and averaging as in the VMG branch, but projected
                                // onto this leg's direction instead of the target angle.
                                double vmgCur = GeometricUtils.projectVectorOntoLine(heading,
                                        Math.toRadians(gpsPos.direction), gpsPos.speed);
                                if (samT == 0)
                                {
                                    vmgInKmh = vmgCur;
                                }
                                vmgSamples.add(vmgCur);
                            }
                        }
                        for (double vmg : vmgSamples)
                        {
                            vmgInKmh30sAverage += vmg / vmgSamples.size();
                        }
                    }
                }
                if (!Double.isNaN(distToNextCP))
                {
                    // distToFinish is the rest of this leg plus every later leg. distFromStart is
                    // the last passed mark's cumulative distance plus the part of this leg already
                    // covered. With cumulative 2000, a leg of 1000 and 300 left, it is 2700, and
                    // later legs of 800 and 600 make distToFinish 1700.
                    distToFinish = distToNextCP;
                    Point2D point2D = null;
                    Point2D lastCpPos=vectorMarks.get(latestPassedIndex).getControlPoint().getGeoPos(raceClockTime);
                    Point2D nextCpPos=vectorMarks.get(upcomingMarkIndex).getControlPoint().getGeoPos(raceClockTime);
                    if (lastCpPos != null && nextCpPos != null)
                    {
                        Point2D lastCP = toProjected(lastCpPos);
                        point2D = toProjected(nextCpPos);
                        Point2D nextCP = point2D;
                        
                        double curSegMarkDist = lastCP.distance(nextCP);
                        distFromStart = vectorMarks.get(latestPassedIndex).getDistFromStart() + curSegMarkDist - distToNextCP;
                        
                        // Adds each leg after the upcoming mark; a leg where either mark has no
                        // position at the clock time adds nothing.
                        int drawIndex = upcomingMarkIndex + 1; // get the points after the active gate
                        while (true)
                        {
                            if (drawIndex >= vectorMarks.size())
                            {
                                break;
                            }
                            if ((lastCpPos = vectorMarks.get(drawIndex - 1).getControlPoint().getGeoPos(raceClockTime)) != null
                                    && (nextCpPos = vectorMarks.get(drawIndex).getControlPoint().getGeoPos(raceClockTime)) != null)
                            {
                                lastCP = toProjected(lastCpPos);
                                nextCP = toProjected(nextCpPos);
                                distToFinish += lastCP.distance(nextCP);
                            }
                            ++drawIndex;
                        }
                    }
                }
            }
            // Inside the block that needs at least one mark, so with no marks startTime keeps its
            // earlier value.
            switch (startTimeType)
            {
				case Individual:
                    // competitor individual start time, otherwise null if it's not defined
                    long competitorStartTime;
                    // A competitor start time of zero or less counts as undefined and gives null.
                    startTime = (competitorStartTime = competitor.getStartTime()) > 0 ? new Date(competitorStartTime) : null;
                    return;

				case Race:
                    long nextRaceStartTime;
                    // The race start time comes from the race data's timer, with zero or less
                    // giving null.
                    startTime = (nextRaceStartTime = raceData.mtTimer.getRaceStartTime()) > 0 ? new Date(nextRaceStartTime) : null;
                    return;
                    
				case FirstMark:
                    // Needs at least two marks, so a single-mark route gives null; otherwise the
                    // first mark's pass time, which is null until that mark is passed.
                    if (vectorMarks == null || vectorMarks.size() <= 1)
                    {
                        startTime = null;
                        return;
                    }
                    startTime = vectorMarks.firstElement().getTime();
                    return;
            }
        }
    }

    public Vector<MarkPassedData> getMarksPassed()
    {
        // Returns the field itself, so a caller sees, and can change, the same vector that
        // calcKeyNumbers updates.
        return marksPassed;
    }

    public double getMaxSpeed(int legNumber)
    {
        Vector<MarkPassedData> vectorMarks;
        // legNumber 1 is the leg from mark 0 to mark 1, unlike getLegDist where that leg is 0;
        // legNumber must be at least 1, and 0.0 is returned when no marks exist or the end mark
        // lies beyond the vector.
        if (!((vectorMarks = marksPassed) == null || vectorMarks.size() <= legNumber))
        {
            // check for the last leg
            MarkPassedData lastMarkPassedData_m;
            if ((lastMarkPassedData_m = vectorMarks.get(legNumber)) == null)
            {
                return 0.0;
            }
            MarkPassedData firstMarkPassedData;
            if ((firstMarkPassedData = vectorMarks.get(legNumber - 1)) == null)
            {
                return 0.0;
            }
            Date endLegSampleTime;
            if ((endLegSampleTime = lastMarkPassedData_m.getTime()) == null)
            {
                return 0.0;
            }
            // top speeds are smoothed over 10 secs
            long timeSmoothTime_ms = 10000;
            double maxSpeed = 0;
            // find the first competitor gps
            GPSPos currentGpsPos = competitor.getGPS(firstMarkPassedData.getTime().getTime());
            List<GPSPos> gpsWindowG = new LinkedList<GPSPos>();
            if (currentGpsPos != null)
            {
                while (true)
                {
                    if (currentGpsPos.sampletime.getTime() > endLegSampleTime.getTime())
                    {
                        break;
                    }
                    gpsWindowG.add(currentGpsPos);

                    // prune the samples that are older than the smoothing window
                    // and average the speed of the rest
                    double speedInKmPerHourAvg = 0.0d;
                    int samplecount = 0;
                    List<GPSPos> timesToDel = new LinkedList<GPSPos>();
                    for (GPSPos pos : gpsWindowG)
                    {
                        // A sample exactly 10 s old is kept. Speeds 10, 12 and 14 at 0, 5 and 10 s
                        // average 12. A sample of 16 at 15 s drops the first, giving 14, which
                        // becomes the maximum.
                        if (currentGpsPos.sampletime.getTime() - pos.sampletime.getTime() > timeSmoothTime_ms)
                        {
                            timesToDel.add(pos);
                        }
                        else
                        {
                            speedInKmPerHourAvg += pos.speed;
                            ++samplecount;
                        }
                    }
                    for (GPSPos pos : timesToDel)
                    {
                        gpsWindowG.remove(pos);
                    }
                    if (samplecount > 0)
                    {
                        speedInKmPerHourAvg = speedInKmPerHourAvg / (double) samplecount;
                        if (speedInKmPerHourAvg > maxSpeed)
                        {
                            maxSpeed = speedInKmPerHourAvg;
                        }
                    }

                    if ((currentGpsPos = currentGpsPos.next) == null)
                    {
                        break;
                    }
                }
            }
            return maxSpeed;
        }
        return 0.0;
    }

    public Competitor getCompetitor()
    {
        return competitor;
    }

    public int compareTo(ResultItemBoatCompetitor o)
    {
        // returns -1,0,1 if this item is <,=,> then the compared item
        // note that the comparisons have to be transitive

        // default sort is by distance remaining, min to max
        // unless a finishtime has been defined, then sort by that

        int basicCompareResult = compareToCanEqual(o);

        return basicCompareResult;

    }

    public int compareToCanEqual(ResultItemBoatCompetitor o)
    {

        // Finished items come before unfinished ones, and two finished items are ordered by finish
        // time.
        if (this.getFinishTime() != null)
        {
            if (o.getFinishTime() == null)
            {
                return -1; // has finished - other hasn't - I'm less than,
            }
            if (this.getFinishTime().getTime() > o.getFinishTime().getTime())
            {
                return 1; // I've finished after him so I'm greater than
            }
            if (this.getFinishTime().getTime() == o.getFinishTime().getTime())
            {
                return 0;  // it's equal
            }
            return -1; // earlier finish time wins
        }
        else // this has no finish time, therefore - it's greater if o has a finish-time - put o on top
        {
            if (o.getFinishTime() != null)
            {
                return 1;
            }
            // neither of us has finish times defined, so put the item with the shortest dist to finish first
            double myDistToGo = this.getDistToFinish();
            double otherDistToGo = o.getDistToFinish();

            // An unknown distance counts as the largest, so items with a known distance to go sort
            // ahead of those without.
            if (Double.isNaN(myDistToGo))
            {
                myDistToGo = Double.MAX_VALUE;
            }
            if (Double.isNaN(otherDistToGo))
            {
                otherDistToGo = Double.MAX_VALUE;
            }

            if (myDistToGo == Double.MAX_VALUE &&
                    otherDistToGo == Double.MAX_VALUE)
            {

                // no distances known
                // put the competitor with the first defined start time on top
                if (getStartTime() == null || o.getStartTime() == null)
                {
                    return 0;
                }
                return getStartTime().compareTo(o.getStartTime());

            }
            else if (myDistToGo == otherDistToGo)
            {
                return 0;
            }

            return Double.compare(myDistToGo, otherDistToGo); // lowest dist to finish first
        }
    }

    @Override
    public int compareTo(IResultItem o2)
    {
        // An item of any other kind compares equal to this one.
        if (o2 instanceof ResultItemBoatCompetitor)
        {
            return compareTo((ResultItemBoatCompetitor) o2);
        }
        return 0;
    }

    public IResultList getResultList()
    {
        return resultList;
    }

    /*
     * This is used for helping calculate correct handicap time
     */
    public long getTotalTime()
    {
        // Long.MAX_VALUE stands for an item lacking a finish or start time; otherwise e.g. a start
        // at 10:00:00 and a finish at 10:45:30 give 2,730,000 ms.
        if (finishTime == null)
        {
            return Long.MAX_VALUE;
        }
        if (startTime == null)
        {
            return Long.MAX_VALUE;
        }
        return finishTime.getTime() - startTime.getTime();
    }

    public double getDistBehindHandicap()
    {
        return distBehindHandicap;
    }

    public double getCourseTimeHandicap()
    {
        return courseTimeHandicap;
    }

    public void setDistBehindHandicap(double distBehindHandicap)
    {
        this.distBehindHandicap = distBehindHandicap;
    }

    public void setCourseTimeHandicap(double courseTimeHandicap)
    {
        this.courseTimeHandicap = courseTimeHandicap;
    }

    public void routeChanged(List<ControlPoint> controlPoints)
    {
        // Keeps the current pass list and rebuilds marksPassed for the new route; the new entries
        // hold no distances or offsets until calcKeyNumbers runs again.
        setRouteAndMarks(controlPoints, this.routePassTimes);
    }

    public void setMarksPassed(List<Pair<ControlPoint,Date>> passTimes)
    {
        // Keeps the current route and rebuilds marksPassed from the new pass list.
        setRouteAndMarks(this.routeControlPoints, passTimes);
    }

    public long getCurrentTime()
    {
        // Elapsed ms from start to the last calculated clock time, e.g. a start at 10:00 and a
        // clock at 10:05 give 300000; it is 0 with no marks, no start time, or a clock time before
        // the start.
        if (marksPassed != null)
        {
            Date st;
            if ((st = getStartTime()) != null)
            {
                long startTimeVal = st.getTime();
                if (currentTime < startTimeVal)
                {
                    return 0;
                }

                return currentTime - startTimeVal;
            }
            return 0;
        }
        return 0;
    }

	/*
     * selects where the start time is taken from: the competitor's own start time,
     * the race start time or the pass time at the first mark
    */
    public void SetStartTimeType(StartTimeType stt)
    {
        // Affects startTime only from the next calcKeyNumbers call.
        startTimeType=stt;
    }
    
        /**
         * NaN unless a VMG branch ran and a GPS sample existed exactly at the clock time.
         */
        public double getVmgInKmh()
        {
                return vmgInKmh;
        }


        /**
         * NaN when no VMG branch ran in the last calculation, and 0 when one ran but found no
         * samples.
         */
        public double getVmgInKmh30sAverage()
        {
                return vmgInKmh30sAverage;
        }
}
