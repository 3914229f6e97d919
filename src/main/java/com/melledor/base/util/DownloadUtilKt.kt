package com.melledor.base.util
