/* Stand-in for the sound libraries fmodex and fmodevent: empty, so that SCC's static block loads. */
