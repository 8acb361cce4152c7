# The sample race's route: the loop the competitors sail, one segment a leg (see README, Route profile).
route 0e7a1c52-5d1b-4c35-9a7e-000000000301
segment 0.0
10.660 59.875 0 0.0
10.680 59.885 0 1575.4
segment 1575.4
10.680 59.885 0 0.0
10.660 59.890 0 1246.6
segment 2822.0
10.660 59.890 0 0.0
10.660 59.875 0 1667.9
