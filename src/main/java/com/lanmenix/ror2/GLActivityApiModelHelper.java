package com.lanmenix.ror2;
