# Path routes of the sample race: "route <uuid>", "segment <start offset m>", then points
# "<lon> <lat> <height m> <distance along the segment m>".
route 0e7a1c52-5d1b-4c35-9a7e-000000000301
segment 0.0
10.620 59.860 0 0.0
10.660 59.880 0 3151.2
10.700 59.910 0 7164.4
segment 7164.4
10.700 59.910 0 0.0
10.740 59.900 0 2492.1
10.780 59.880 0 5642.4
segment 12806.8
10.780 59.880 0 0.0
10.720 59.875 0 3394.0
10.660 59.870 0 6788.6
